// Stand-in for the Android framework-internal interface com.android.internal.util.Predicate:
// Fresco 0.10 (fbcore, imagepipeline, imagepipeline-base) uses it; devices of that era ship it,
// but Robolectric's android-all for SDK 35 no longer contains it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
