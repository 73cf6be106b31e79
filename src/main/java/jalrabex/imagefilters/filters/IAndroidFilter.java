package jalrabex.imagefilters.filters;

import jalrabex.imagefilters.core.AndroidImage;

/**
 * A filter that takes no settings: it changes imageIn and returns it.
 */
public interface IAndroidFilter {

    AndroidImage process(AndroidImage imageIn);
}
