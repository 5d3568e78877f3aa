// Stand-in for the translation library's licence check, which the vendor's server and key
// verification provide in the real library. Nothing passes it here: there is no key and no way to
// set one, so every translation stops at the licence check.
package com.youdao.sdk.app;

public class Auth
{
    public static boolean isOfflineAuth()
    {
        return false;
    }
}
