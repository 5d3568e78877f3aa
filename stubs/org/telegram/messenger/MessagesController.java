package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the chat app's message controller: only its table of known users by id.
 */
public class MessagesController {

    private static final MessagesController instance = new MessagesController();

    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();

    public static MessagesController getInstance() {
        return instance;
    }

    public TLRPC.User getUser(Integer id) {
        return id == null ? null : users.get(id);
    }

    public boolean putUser(TLRPC.User user, boolean fromCache) {
        return users.put(user.id, user) == null;
    }
}
