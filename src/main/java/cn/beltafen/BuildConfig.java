package cn.beltafen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
