/*
 * Boots the Spring Boot service with component scanning from this package, caching, AspectJ
 * proxies and the MyBatis mapper interfaces of the listed dao and dal packages, so a mapper placed
 * outside those packages is not registered.
 */
package com.brivitra;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * Starts the service layer: scans the project, its MyBatis mappers, caching and aspects.
 */
@SpringBootApplication
@EnableCaching
@EnableAspectJAutoProxy
@MapperScan({"com.brivitra.management.dao", "com.brivitra.management.dal", "com.brivitra.pay.dao", "com.brivitra.pay.dal",
        "com.brivitra.security.dao", "com.brivitra.security.dal.mapper", "com.brivitra.config.dao",
        "com.brivitra.magellan.dao", "com.brivitra.magellan.dal.mapper", "com.brivitra.datacenter.dal"})
public class Application {

    // Hands the command-line arguments to Spring Boot, which builds and refreshes the context.
    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
