package org.telegram.tgnet;

/**
 * Stand-in for the chat app's protocol types: the user fields that the wallet screens read.
 */
public class TLRPC {

    public static class User {
        public int id;
        public String first_name;
        public String last_name;
        public String phone;
        public UserProfilePhoto photo;
    }

    public static class UserProfilePhoto {
        public FileLocation photo_small;
    }

    public static class FileLocation {
    }
}
