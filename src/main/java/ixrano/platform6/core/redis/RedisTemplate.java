/*
 * A Spring Data RedisTemplate over Object keys and values, bound to the given connection factory
 * at construction.
 */
package ixrano.platform6.core.redis;

import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * 平台的 Redis 访问模板（bean 名 redisTemplate）
 */
public class RedisTemplate extends org.springframework.data.redis.core.RedisTemplate<Object, Object>
{
    public RedisTemplate(RedisConnectionFactory connectionFactory)
    {
        setConnectionFactory(connectionFactory);
    }
}
