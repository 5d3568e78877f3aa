// Stand-in for the translation library's usage statistics, which the real library reports to the
// vendor. It records and sends nothing.
package com.youdao.sdk.app;

public class Stats
{
    public static void doOtherStatistics( String action, String input, String result, Language from, Language to )
    {
    }
}
