/*
 * Finds which activities would handle the web-search and hands-free voice-search intents, and
 * launches one of them. resolveTargets gives each handler a kind code and packs both into a
 * TargetPair. launch then starts web search if a web target was found, and falls back to voice
 * search if there is no web target or it fails to start. Both methods do nothing below Jelly Bean.
 * The two intents are shared static instances tagged with the from_smartkey extra.
 */
package com.dalrivo.framework.recognition.detection;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.RecognizerIntent;

import com.dalrivo.framework.SmartKey;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("InlinedApi")
public class VoiceSearchLauncher {

    /**
     * Packages that get kind 1 when they resolve a search intent.
     */
    private static final Set<String> VOICE_APPS = new HashSet<String>();

    static {
        VOICE_APPS.add("com.vlingo.midas");
        VOICE_APPS.add("com.htc.cn.voice");
    }

    /**
     * Kind codes set by resolveTarget: 0 means none (no handler, or this app itself), 1 a listed
     * voice app, 2 any other app, 4 the system package.
     */
    public static class ResolvedTarget {

        public final int kind;
        public final ComponentName component;

        private ResolvedTarget() {
            this.kind = 0;
            this.component = null;
        }

        public ResolvedTarget(int kind, ComponentName cn) {
            this.kind = kind;
            this.component = cn;
        }

        public boolean isNone() {
            return kind == 0;
        }
    }

    public static class TargetPair {

        public static final TargetPair EMPTY = new TargetPair();

        /**
         * flags puts the web kind in bits 8 and up and the voice kind in the low byte; for
         * example, web kind 2 with voice kind 1 gives 0x201 = 513.
         */
        public final ResolvedTarget webTarget, voiceTarget;
        public final int flags;

        private TargetPair() {
            // Uses the outer class's noTarget, whose kind 0 makes flags 0, so isEmpty returns
            // true.
            this.webTarget = noTarget;
            this.voiceTarget = noTarget;
            this.flags = ((webTarget.kind << 8) | voiceTarget.kind);
        }

        public TargetPair(ResolvedTarget webTarget, ResolvedTarget voiceTarget) {
            this.webTarget = webTarget;
            this.voiceTarget = voiceTarget;
            this.flags = ((webTarget.kind << 8) | voiceTarget.kind);
        }

        public boolean isEmpty() {
            return flags == 0;
        }
    }

    /**
     * Preconfigured intents that resolveTarget and launch both share as the same instances.
     */
    private static final Intent webSearchIntent = new Intent();
    private static final Intent voiceSearchIntent = new Intent();
    private static final ResolvedTarget noTarget = new ResolvedTarget();

    static {
        // WEB SEARCH
        webSearchIntent.setAction(RecognizerIntent.ACTION_WEB_SEARCH);
        webSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webSearchIntent.addCategory(Intent.CATEGORY_DEFAULT);
        webSearchIntent.putExtra("from_smartkey", 1);

        // VOICE SEARCH
        voiceSearchIntent.setAction(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE);
        voiceSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        voiceSearchIntent.addCategory(Intent.CATEGORY_DEFAULT);
        voiceSearchIntent.putExtra("from_smartkey", 1);
    }

    private static ResolvedTarget resolveTarget(Intent intent) {
        Context context = SmartKey.getInstance();

        // Asks the app's package manager for the default activity that would handle this intent.
        ComponentName cn = intent.resolveActivity(context.getPackageManager());
        String pkg = cn != null ? cn.getPackageName() : null;

        // A handler in this app's own package counts as no target, the same as having no handler
        // at all.
        if (cn == null || context.getPackageName().equals(pkg))
            return new ResolvedTarget(0, cn); // no

        if (VOICE_APPS.contains(pkg))
            return new ResolvedTarget(1, cn);

        // Resolution to the "android" package is treated as the system chooser rather than a
        // single app.
        if ("android".equals(pkg)) {
            return new ResolvedTarget(4, cn); // chooser
        }

        return new ResolvedTarget(2, cn);
    }

    public static void launch(TargetPair targetPair) {
        // A pair with flags 0 has neither target, so nothing is launched.
        if (isLegacy() || targetPair.flags == 0)
            return;

        Context context = SmartKey.getInstance();

        // Web search takes priority; the return skips voice search only after a successful start,
        // while a missing activity falls through to voice search.
        if (targetPair.webTarget.kind != 0) {
            try {
                context.startActivity(webSearchIntent);
                return;
            } catch (ActivityNotFoundException e) {
            }
        }
        if (targetPair.voiceTarget.kind != 0) {
            try {
                context.startActivity(voiceSearchIntent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * True below Jelly Bean (API 16).
     */
    public static boolean isLegacy() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    public static TargetPair resolveTargets() {
        if (isLegacy())
            return TargetPair.EMPTY;

        return new TargetPair(resolveTarget(webSearchIntent), resolveTarget(voiceSearchIntent));
    }


}
