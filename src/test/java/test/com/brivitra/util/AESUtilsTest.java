/*
 * Runs AESUtils.encrypt on a sample username and a password with one sixteen-character key and
 * logs each result. No assertion is made, so the test fails only if encrypt throws an exception.
 */
package test.com.brivitra.util;

import com.brivitra.util.AESUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AESUtilsTest {

    private static final Logger log = LoggerFactory.getLogger(AESUtilsTest.class);

    @Before
    public void before() throws Exception {

    }

    @After
    public void after() throws Exception {
    }

    /**
     * 加密
     */
    @Test
    public void testEncrypt() throws Exception {
        String username = AESUtils.encrypt("example-user", "0123456789abcdef");
        log.info("账号：{}",username);
        // Uses the same key as the username call, so both logged values come from one key.
        String password = AESUtils.encrypt("<password>", "0123456789abcdef");
        log.info("密码：{}",password);
    }

    /**
     * 解密
     */
    @Test
    public void testDecrypt() throws Exception {
    }
}
