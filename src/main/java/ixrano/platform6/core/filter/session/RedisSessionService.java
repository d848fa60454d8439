/*
 * Reads, writes and deletes session attribute maps in Redis through the RedisTemplate bean. There
 * is one entry per session id and application, stored with Java serialization and a fixed expiry.
 */
package ixrano.platform6.core.filter.session;

import ixrano.platform6.commons.utils.SerializeUtil;
import ixrano.platform6.core.redis.RedisTemplate;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.spring.SpringFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Redis 中的 HTTP 会话：键为 会话id:应用id_SESSION，值为 Java 序列化的属性 Map
 */
public class RedisSessionService
{
    /** 会话 cookie 名 */
    public static final String COOKIE = "_platform6sid";

    /** 会话超时（秒） */
    public static final int TIMEOUT = 1800;

    private static final RedisSessionService INSTANCE = new RedisSessionService();

    public static RedisSessionService getInstance()
    {
        return INSTANCE;
    }

    public String key(String sid)
    {
        // The sid "abc" with systemid "app" gives "abc:app_SESSION", so applications sharing one
        // Redis keep separate sessions.
        return sid + ":" + RestClientConfig.systemid + "_SESSION";
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> load(String sid)
    {
        byte[] value = redis().execute(connection -> connection.get(key(sid).getBytes()), true);
        // A missing key gives null bytes and therefore null. Unreadable bytes also give null,
        // which the filter treats as no session.
        return (HashMap<String, Object>) SerializeUtil.unserialize(value);
    }

    public void save(String sid, Map<String, Object> attributes)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            // Copying into a HashMap makes the stored type match the cast in load, whatever Map
            // the caller passed.
            out.writeObject(new HashMap<String, Object>(attributes));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        // setEx rewrites the value and restarts its expiry at TIMEOUT seconds on every save.
        redis().execute(connection -> connection.setEx(key(sid).getBytes(), TIMEOUT, bytes.toByteArray()), true);
    }

    /**
     * 删除会话，sessionId 为在线用户列表显示的会话键
     */
    public void removeSession(String sessionId)
    {
        redis().execute(connection -> connection.del(sessionId.getBytes()), true);
    }

    private RedisTemplate redis()
    {
        return SpringFactory.getBean(RedisTemplate.class);
    }
}
