/*
 * Holds the data object of an auth reply, filled by fastjson through its setters, so the field
 * names must match the reply's JSON keys. The nested User carries the account.
 */
package com.bramero.vwechat.collection.network;

/** Answer of auth/login, auth/register and auth/refresh: the tokens and the account. */
public class LoginResponse {
    private String token;
    private String refreshToken;
    private User user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The account object under the reply's user key; fastjson fills it through the same setter
     * matching.
     */
    public static class User {
        /**
         * A primitive long, so it reads 0 when the reply leaves the id out.
         */
        private long id;
        private String username;
        private String email;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
