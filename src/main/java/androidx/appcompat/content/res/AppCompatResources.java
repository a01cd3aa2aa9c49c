/*
 * Resolves color state lists and drawables for a context. On API 23 and up, color state lists come
 * straight from the context. Below that, getColorStateList checks a per-context cache, then
 * inflates the XML itself with the context theme and caches the result. It falls back to
 * ContextCompat when the resource is a plain color or inflation fails. Cache entries remember the
 * Configuration at insertion and are discarded once the context's configuration no longer equals
 * it. Drawables are handed to ResourceManagerInternal.
 */
package androidx.appcompat.content.res;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class AppCompatResources {

	private static final String LOG_TAG = "AppCompatResources";

	/**
	 * One reusable TypedValue per thread, so isColorInt allocates nothing after its first call on
	 * a thread.
	 */
	private static final ThreadLocal<TypedValue> TL_TYPED_VALUE = new ThreadLocal<>();
	/**
	 * Weak keys let a context's cached lists be dropped along with it. Access is guarded by sColorStateCacheLock.
	 */
	private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> sColorStateCaches = new WeakHashMap<>(0);
	private static final Object sColorStateCacheLock = new Object();

	private AppCompatResources() {
	}

	private static void addColorStateListToCache(@NonNull Context context, @ColorRes int resId, @NonNull ColorStateList value) {
		synchronized (sColorStateCacheLock) {
			SparseArray<ColorStateListCacheEntry> entries = sColorStateCaches.get(context);
			if (entries == null) {
				entries = new SparseArray<>();
				sColorStateCaches.put(context, entries);
			}
			// SparseArray.append falls back to put when the key is not larger than the last one,
			// so re-adding a resId replaces its entry. Each entry captures the configuration at
			// the moment it is cached.
			entries.append(resId, new ColorStateListCacheEntry(value, context.getResources().getConfiguration()));
		}
	}

	@Nullable
	private static ColorStateList getCachedColorStateList(@NonNull Context context, @ColorRes int resId) {
		synchronized (sColorStateCacheLock) {
			final SparseArray<ColorStateListCacheEntry> entries = sColorStateCaches.get(context);
			if (entries != null && entries.size() > 0) {
				final ColorStateListCacheEntry entry = entries.get(resId);
				if (entry != null) {
					// An entry cached in portrait and read after rotating to landscape no longer
					// matches, so it is removed and the caller inflates it again.
					if (entry.configuration.equals(context.getResources().getConfiguration())) {
						return entry.value;
					}
					entries.remove(resId);
				}
			}
			return null;
		}
	}

	@NonNull
	private static TypedValue getTypedValue() {
		TypedValue tv = TL_TYPED_VALUE.get();
		if (tv == null) {
			tv = new TypedValue();
			TL_TYPED_VALUE.set(tv);
		}
		return tv;
	}

	@Nullable
	private static ColorStateList inflateColorStateList(Context context, int resId) {
		// A literal color such as #FF0000 has no XML to parse, so it is left to the framework
		// fallback.
		if (isColorInt(context, resId)) {
			// If the resource is a color, bail early
			return null;
		}
		final Resources r = context.getResources();
		XmlResourceParser parser = r.getXml(resId);
		try {
			return androidx.core.content.res.ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to inflate ColorStateList, leaving it to the framework", e);
			return null;
		}
	}

	private static boolean isColorInt(@NonNull Context context, @ColorRes int resId) {
		Resources r = context.getResources();
		TypedValue value = getTypedValue();

		// Resolve the resource id, following references.
		r.getValue(resId, value, true);

		// True for any of the color int types, from the ARGB8 form through the RGB4 form.
		return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
	}

	@SuppressWarnings("deprecation")
	public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int resId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return context.getColorStateList(resId);
		}

		ColorStateList csl = getCachedColorStateList(context, resId);
		if (csl != null) {
			return csl;
		}

		csl = inflateColorStateList(context, resId);
		if (csl != null) {
			addColorStateListToCache(context, resId, csl);
			return csl;
		}

		// Reached for plain colors or failed inflation; this result is not cached.
		return ContextCompat.getColorStateList(context, resId);
	}

	@Nullable
	public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
		return ResourceManagerInternal.get().getDrawable(context, resId);
	}

	/**
	 * Pairs an inflated list with the configuration it was inflated under.
	 */
	private static class ColorStateListCacheEntry {
		final ColorStateList value;
		final Configuration configuration;

		ColorStateListCacheEntry(@NonNull ColorStateList colorStateList, @NonNull Configuration configuration) {
			this.value = colorStateList;
			this.configuration = configuration;
		}
	}
}
