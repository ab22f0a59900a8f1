package com.elmelin.anastasiadate.utils;

import android.content.Context;
import android.content.res.Resources;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;

/**
 * Brand-specific resources: a resource NAME may have a variant NAME__SUFFIX for the brand whose
 * suffix is R.string.resources_suffix.
 */
public final class ResourcesUtils {
    private ResourcesUtils() {
    }

    /**
     * The brand's variant of the resource, or the resource itself when the brand has none.
     */
    public static int getSpecializedResourceID(Context context, int resId) {
        final String suffix = context.getString(R.string.resources_suffix);
        // An empty suffix means the brand has no variants, so no lookup is made.
        if (suffix.isEmpty()) {
            return resId;
        }
        final Resources resources = context.getResources();
        // For example, string "title" with suffix "x" looks up string "title__x" in the app's
        // package. A missing name gives 0.
        final int specialized = resources.getIdentifier(resources.getResourceEntryName(resId) + "__" + suffix,
                resources.getResourceTypeName(resId), context.getPackageName());
        // Zero means no variant exists, so the resource itself is used.
        return specialized == 0 ? resId : specialized;
    }

    /**
     * The brand the resources are built for.
     */
    public static String getResourcesConfiguration(Context context) {
        return context.getString(R.string.resources_configuration);
    }

    public static ConfigurationManager getConfigurationManager(Context context) {
        return SharedDomains.getDomain(context).getService(ConfigurationManager.class);
    }
}
