/*
 * Replaces the container's HTTP session with one kept in Redis through RedisSessionService. Each
 * request is wrapped in a SessionRequest. Its getSession loads the attribute map named by the
 * session cookie, or else creates a new id, cookie and empty map. The RedisSession it returns
 * writes the whole map back on every attribute change, and after the chain finishes the filter
 * writes it once more unless it was invalidated. Requests that never ask for a session touch
 * neither Redis nor the cookie.
 */
package ixrano.platform6.core.filter.session;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 把 HTTP 会话放在 Redis 中：会话 id 在 cookie _platform6sid，每次改动及请求结束时写回
 */
public class RedisSessionFilter implements Filter
{
    @Override
    public void init(FilterConfig filterConfig)
    {
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
    {
        SessionRequest request = new SessionRequest((HttpServletRequest) req, (HttpServletResponse) res);
        try
        {
            // Downstream code sees only the wrapper, so every getSession call goes through
            // SessionRequest.
            chain.doFilter(request, res);
        }
        finally
        {
            // Runs even when the chain throws. Attribute objects changed in place, which
            // setAttribute never saw, still reach Redis, and the entry's expiry restarts at the
            // end of each request that used the session.
            if (request.session != null && !request.session.invalid)
            {
                request.session.store();
            }
        }
    }

    private static class SessionRequest extends HttpServletRequestWrapper
    {
        private final HttpServletResponse response;

        /**
         * Null until the first getSession call that finds or creates a session; then cached for
         * the rest of the request.
         */
        private RedisSession session;

        SessionRequest(HttpServletRequest request, HttpServletResponse response)
        {
            super(request);
            this.response = response;
        }

        @Override
        public HttpSession getSession()
        {
            return getSession(true);
        }

        @Override
        public HttpSession getSession(boolean create)
        {
            if (session != null && !session.invalid)
            {
                return session;
            }
            // Once this request's session has been invalidated, the cookie is not read again, so
            // the old id is not reloaded and only a create call yields a new session.
            String sid = session == null ? cookie() : null;
            HashMap<String, Object> attributes = sid == null ? null : RedisSessionService.getInstance().load(sid);
            // A cookie whose Redis entry has expired or cannot be read loads as null and is
            // treated like having no cookie.
            if (attributes != null)
            {
                session = new RedisSession(sid, attributes, false, getServletContext());
            }
            else if (create)
            {
                sid = UUID.randomUUID().toString().replace("-", "");
                // No max age is set, so the browser keeps the cookie only until it closes;
                // HttpOnly keeps page scripts from reading it.
                Cookie cookie = new Cookie(RedisSessionService.COOKIE, sid);
                cookie.setPath("/");
                cookie.setHttpOnly(true);
                response.addCookie(cookie);
                session = new RedisSession(sid, new HashMap<String, Object>(), true, getServletContext());
                // Written at once, so another request carrying the new cookie can already find the
                // session.
                session.store();
            }
            return session != null && !session.invalid ? session : null;
        }

        @Override
        public String getRequestedSessionId()
        {
            return cookie();
        }

        @Override
        public boolean isRequestedSessionIdValid()
        {
            return getSession(false) != null;
        }

        private String cookie()
        {
            Cookie[] cookies = getCookies();
            if (cookies != null)
            {
                for (Cookie cookie : cookies)
                {
                    if (RedisSessionService.COOKIE.equals(cookie.getName()))
                    {
                        return cookie.getValue();
                    }
                }
            }
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static class RedisSession implements HttpSession
    {
        private final String id;

        private final HashMap<String, Object> attributes;

        private final boolean fresh;

        private final ServletContext servletContext;

        /**
         * The time this object was built in the current request, not when the session first
         * appeared; getLastAccessedTime returns the same value.
         */
        private final long created = System.currentTimeMillis();

        private boolean invalid;

        RedisSession(String id, HashMap<String, Object> attributes, boolean fresh, ServletContext servletContext)
        {
            this.id = id;
            this.attributes = attributes;
            this.fresh = fresh;
            this.servletContext = servletContext;
        }

        void store()
        {
            RedisSessionService.getInstance().save(id, attributes);
        }

        @Override
        public Object getAttribute(String name)
        {
            return attributes.get(name);
        }

        @Override
        public Enumeration<String> getAttributeNames()
        {
            return Collections.enumeration(attributes.keySet());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void setAttribute(String name, Object value)
        {
            // Login data is merged key by key and the given name itself is not stored; a null
            // value removes the name, as the servlet API prescribes.
            if (value instanceof LoginSessionInfo)
            {
                attributes.putAll((LoginSessionInfo) value);
            }
            else if (value == null)
            {
                attributes.remove(name);
            }
            else
            {
                attributes.put(name, value);
            }
            // Each change serializes and saves the whole map, so a value that is not Serializable
            // makes this throw UncheckedIOException. Concurrent requests on one session each save
            // their own copy of the map.
            store();
        }

        @Override
        public void removeAttribute(String name)
        {
            attributes.remove(name);
            store();
        }

        @Override
        public void invalidate()
        {
            invalid = true;
            // removeSession expects the full Redis key, so the id is passed through key first; the
            // invalid flag stops the filter's final store from writing the session back.
            RedisSessionService.getInstance().removeSession(RedisSessionService.getInstance().key(id));
        }

        @Override
        public String getId()
        {
            return id;
        }

        @Override
        public boolean isNew()
        {
            return fresh;
        }

        @Override
        public long getCreationTime()
        {
            return created;
        }

        @Override
        public long getLastAccessedTime()
        {
            return created;
        }

        @Override
        public ServletContext getServletContext()
        {
            return servletContext;
        }

        @Override
        public void setMaxInactiveInterval(int interval)
        {
        }

        @Override
        public int getMaxInactiveInterval()
        {
            // Matches the expiry that save gives each Redis entry; setMaxInactiveInterval leaves
            // it unchanged.
            return RedisSessionService.TIMEOUT;
        }

        @Override
        public javax.servlet.http.HttpSessionContext getSessionContext()
        {
            return null;
        }

        @Override
        public Object getValue(String name)
        {
            return getAttribute(name);
        }

        @Override
        public String[] getValueNames()
        {
            return attributes.keySet().toArray(new String[0]);
        }

        @Override
        public void putValue(String name, Object value)
        {
            setAttribute(name, value);
        }

        @Override
        public void removeValue(String name)
        {
            removeAttribute(name);
        }
    }
}
