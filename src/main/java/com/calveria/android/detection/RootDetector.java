/*
 * Gathers root and hook indicators and reports them as one JSON string. fetchValue runs a
 * RootCheckTask on this detector, then writes fourteen boolean fields and the mount status into
 * the JSON. The private fields change from other classes only through the static setters, which
 * take the detector as their first argument. getResult, checkNative and checkSystemProps perform
 * the checks in Java. They read the build tags and type, look for files across a fixed list of
 * binary directories, read the SELinux enforce flag and ask NativeUtils about Frida.
 */
package com.calveria.android.detection;

import android.os.Build;

import com.calveria.android.internal.NativeLoader;
import com.calveria.android.internal.NativeUtils;

import java.io.File;

import org.json.JSONObject;

/** Root and hook checks; RootCheckTask fills the flags, fetchValue reports them as JSON. */
public final class RootDetector {
    /**
     * onPath checks these directories in order, and a name counts as found if the file exists in
     * any one of them.
     */
    private static final String[] BIN_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"};

    private final NativeUtils nativeUtils;
    /**
     * Each flag is false until a setter changes it, and fetchValue reads whatever value it holds
     * at that moment.
     */
    private boolean detectedDevKeys, detectedTestKeys, notFoundReleaseKeys, foundDangerousProps,
            permissiveSelinux, suExists, accessedSuperuserApk, foundSuBinary, foundBusyboxBinary,
            foundResetprop, foundWrongPathPermission, foundXposed, nativeResult, systemPropsResult;
    /**
     * An empty string means no status has been stored, and getMountStatus then probes /system
     * itself.
     */
    private String mountStatus = "";

    public RootDetector(NativeUtils nativeUtils) {
        this.nativeUtils = nativeUtils;
    }

    /**
     * Reports whether the native library is available.
     */
    public boolean isMonitoringEnabled() {
        return NativeLoader.isNativeAvailable();
    }

    /** Runs the checks and reports each flag. */
    public Object fetchValue() {
        // The JSON is built as soon as execute returns, from the fields as they stand then.
        new RootCheckTask(this).execute();
        JSONObject json = new JSONObject();
        // If a put fails, the catch leaves a partial JSON object, which is still returned.
        try {
            json.put("devKeys", detectedDevKeys).put("testKeys", detectedTestKeys)
                    .put("noReleaseKeys", notFoundReleaseKeys).put("dangerousProps", foundDangerousProps)
                    .put("permissiveSelinux", permissiveSelinux).put("suExists", suExists)
                    .put("superuserApk", accessedSuperuserApk).put("suBinary", foundSuBinary)
                    .put("busybox", foundBusyboxBinary).put("resetprop", foundResetprop)
                    .put("wrongPathPermission", foundWrongPathPermission).put("xposed", foundXposed)
                    .put("mount", mountStatus).put("native", nativeResult).put("systemProps", systemPropsResult);
        } catch (Exception ignored) {
        }
        return json.toString();
    }

    /** The checks that the native library runs, here done in Java over the build and the file system. */
    static Result getResult(RootDetector owner) {
        // Each call reruns every check. checkNative and checkSystemProps each call it separately,
        // so asking both runs the file probes twice.
        Result r = new Result();
        // A null TAGS counts as empty, which sets noReleaseKeys and leaves both key flags false.
        String tags = Build.TAGS == null ? "" : Build.TAGS;
        r.devKeys = tags.contains("dev-keys");
        r.testKeys = tags.contains("test-keys");
        // For example, TAGS "release-keys" leaves all three flags false, while "test-keys" sets
        // testKeys and noReleaseKeys.
        r.noReleaseKeys = !tags.contains("release-keys");
        r.suBinary = onPath("su");
        r.busybox = onPath("busybox");
        r.resetprop = onPath("resetprop");
        // suExists is also true when only /su exists, even if no listed directory holds su.
        r.suExists = r.suBinary || new File("/su").exists();
        r.superuserApk = new File("/system/app/Superuser.apk").exists();
        // The enforce file holds "0" in permissive mode. An unreadable file gives "" and so false.
        r.permissiveSelinux = "0".equals(readFile("/sys/fs/selinux/enforce"));
        // eng and userdebug build types count as dangerous, user builds do not.
        r.dangerousProps = "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
        r.wrongPathPermission = new File("/system").canWrite();
        r.xposed = checkXposed(owner);
        return r;
    }

    private static boolean onPath(String name) {
        for (String dir : BIN_DIRS) {
            if (new File(dir + name).exists()) return true;
        }
        return false;
    }

    /**
     * Any failure, such as a missing file, gives an empty string. trim drops the trailing newline,
     * so "0\n" reads as "0".
     */
    private static String readFile(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(path).toPath())).trim();
        } catch (Exception e) {
            return "";
        }
    }

    static boolean checkNative(RootDetector owner) {
        Result r = getResult(owner);
        // True if any of these six indicators is set. busybox, noReleaseKeys, permissive SELinux
        // and the build type play no part here.
        return r.devKeys || r.testKeys || r.suExists || r.suBinary || r.superuserApk || r.resetprop;
    }

    static boolean checkSystemProps(RootDetector owner) {
        Result r = getResult(owner);
        return r.dangerousProps || r.permissiveSelinux;
    }

    static boolean checkXposed(RootDetector owner) {
        return owner.nativeUtils.listenForFrida();
    }

    static boolean isCheckFailed(RootDetector owner) {
        // Counts as failed whenever NativeLoader reports no native library.
        return !NativeLoader.isNativeAvailable();
    }

    static String getMountStatus(RootDetector owner) {
        // A stored status is returned as it is. Otherwise a writable /system gives "rw" and
        // anything else gives "ro".
        return owner.mountStatus.isEmpty() ? (new File("/system").canWrite() ? "rw" : "ro") : owner.mountStatus;
    }

    static void setMountStatus(RootDetector o, String v) { o.mountStatus = v; }
    static void setDetectedDevKeys(RootDetector o, boolean v) { o.detectedDevKeys = v; }
    static void setDetectedTestKeys(RootDetector o, boolean v) { o.detectedTestKeys = v; }
    static void setNotFoundReleaseKeys(RootDetector o, boolean v) { o.notFoundReleaseKeys = v; }
    static void setFoundDangerousProps(RootDetector o, boolean v) { o.foundDangerousProps = v; }
    static void setPermissiveSelinux(RootDetector o, boolean v) { o.permissiveSelinux = v; }
    static void setSuExists(RootDetector o, boolean v) { o.suExists = v; }
    static void setAccessedSuperuserApk(RootDetector o, boolean v) { o.accessedSuperuserApk = v; }
    static void setFoundSuBinary(RootDetector o, boolean v) { o.foundSuBinary = v; }
    static void setFoundBusyboxBinary(RootDetector o, boolean v) { o.foundBusyboxBinary = v; }
    static void setFoundResetprop(RootDetector o, boolean v) { o.foundResetprop = v; }
    static void setFoundWrongPathPermission(RootDetector o, boolean v) { o.foundWrongPathPermission = v; }
    static void setFoundXposed(RootDetector o, boolean v) { o.foundXposed = v; }
    static void setNativeResult(RootDetector o, boolean v) { o.nativeResult = v; }
    static void setSystemPropsResult(RootDetector o, boolean v) { o.systemPropsResult = v; }

    static final class Result {
        boolean devKeys, testKeys, noReleaseKeys, dangerousProps, permissiveSelinux, suExists, superuserApk,
                suBinary, busybox, resetprop, wrongPathPermission, xposed;

        public boolean isDetectedDevKeys() { return devKeys; }
        public boolean isDetectedTestKeys() { return testKeys; }
        public boolean isNotFoundReleaseKeys() { return noReleaseKeys; }
        public boolean isFoundDangerousProps() { return dangerousProps; }
        public boolean isPermissiveSelinux() { return permissiveSelinux; }
        public boolean isSuExists() { return suExists; }
        public boolean isAccessedSuperuserApk() { return superuserApk; }
        public boolean isFoundSuBinary() { return suBinary; }
        public boolean isFoundBusyboxBinary() { return busybox; }
        public boolean isFoundResetprop() { return resetprop; }
        public boolean isFoundWrongPathPermission() { return wrongPathPermission; }
        public boolean isFoundXposed() { return xposed; }
    }
}
