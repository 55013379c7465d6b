/*
 * Defines shared infrastructure beans: a plain RestTemplate, a fixed thread pool, a Redis lock
 * registry and the format of Redis cache values.
 */
package com.brivitra;

import com.brivitra.util.CacheUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.web.client.RestTemplate;

/**
 * The beans the code autowires or looks up that nothing else defines.
 */
@Configuration
public class BeanConfiguration {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    /**
     * At most eight worker threads run at once and further tasks wait in the pool's unbounded
     * queue; on context close shutdown lets queued tasks finish but takes no new ones.
     */
    @Bean(destroyMethod = "shutdown")
    public ExecutorService executorService() {
        return Executors.newFixedThreadPool(8);
    }

    @Bean
    public RedisLockRegistry redisLockRegistry(RedisConnectionFactory redisConnectionFactory) {
        // Locks live in Redis under the registry key CacheUtils.CACHE_SEQUENCE_REGISTRY, so every
        // instance on the same Redis server shares them.
        return new RedisLockRegistry(redisConnectionFactory, CacheUtils.CACHE_SEQUENCE_REGISTRY);
    }

    /** Cached values are DTOs and lists that are not Serializable: keep them as JSON. */
    @Bean
    public RedisCacheConfiguration redisCacheConfiguration() {
        // The generic Jackson serializer writes values as JSON with their type information, so
        // they read back as their classes; all other cache settings keep the defaults.
        return RedisCacheConfiguration.defaultCacheConfig().serializeValuesWith(
                RedisSerializationContext.SerializationPair.fromSerializer(new GenericJackson2JsonRedisSerializer()));
    }
}
