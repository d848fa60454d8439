/*
 * A ShardedJedisPool with exactly one shard at the given host and port, using default commons-pool
 * settings.
 */
package ixrano.platform6.core.redis;

import java.util.Collections;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

/**
 * Redis 连接池（单个分片）
 */
public class JedisSentinelPool extends ShardedJedisPool
{
    public JedisSentinelPool(String host, int port)
    {
        super(new GenericObjectPoolConfig<ShardedJedis>(), Collections.singletonList(new JedisShardInfo(host, port)));
    }
}
