/*
 * Checks that SequenceGenerator's company numbers stay unique under contention: 400 calls over a
 * four-thread pool must all differ and all match one form.
 */
package com.brivitra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class SequenceGeneratorTest {

    @Autowired
    SequenceGenerator sequenceGenerator;

    /** Callers on four threads, serialised by the Redis lock, get distinct numbers of the company form. */
    @Test
    void concurrentCallsGiveDistinctNumbers() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        Set<String> numbers = new HashSet<>();
        // invokeAll returns only after every task is done; get rethrows any failure wrapped in an
        // ExecutionException.
        for (Future<String> number : pool.invokeAll(Collections.<Callable<String>>nCopies(400, sequenceGenerator::getCompanySequenceNumber))) {
            numbers.add(number.get());
        }
        pool.shutdown();
        assertEquals(400, numbers.size());
        // A lowercase c and 14 digits. On failure, the message lists every number.
        assertTrue(numbers.stream().allMatch(n -> n.matches("c\\d{14}")), numbers::toString);
    }
}
