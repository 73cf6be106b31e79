package jalrabex.quickaction3d;

import jalrabex.quickaction.ActionItem;

/**
 * One entry of a QuickAction3d: an icon and a title.
 */
public class ActionItem3d extends ActionItem {
}
