// Stand-in for Tencent MMKV (com.tencent:mmkv), whose native library cannot load on this host.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
