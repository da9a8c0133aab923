/*
 * Reads typed game settings by name from a ServiceBundle, formats its time limits, and opens
 * window 115 on certain window events. Each lookup scans one of three bundle arrays (inputs,
 * children or outputs) for the first entry with a matching name. It returns that entry's value
 * only if the entry's number equals what the getter expects: 1 for long, 2 for int, 3 for string,
 * 4 for boolean. A missing array, an absent name or a number mismatch all give null. The named
 * getters are thin wrappers that pick the array, type and name.
 */
package unnamed;

public final class ProfileUtil implements ItemEventListener {

    ProfileUtil() {
    }

    /**
     * Returns null for a null bundle, but expects root and its data to be present otherwise.
     */
    public static String getGameType(ServiceBundle bundle) {
        if (bundle == null) {
            return null;
        } else {
            return bundle.root.data.stringValue;
        }
    }

    /**
     * Searches inputs, not children, and bundle must be non-null. The first entry with the name
     * decides the result, so a later entry with the same name is never reached even when the first
     * has the wrong number.
     */
    public static Integer getIntAttr(ServiceBundle bundle, String name) {
        if (bundle.inputs == null) {
            return null;
        } else {
            for(int i = 0; i < bundle.inputs.length; ++i) {
                if (bundle.inputs[i].name.equals(name)) {
                    if (bundle.inputs[i].number != 2) {
                        return null;
                    }

                    return bundle.inputs[i].data.intValue;
                }
            }

            return null;
        }
    }

    /**
     * Private long reader over children, used by getPartyTime and formatTimes.
     */
    private static Long getLongAttr(ServiceBundle bundle, String name) {
        if (bundle.children == null) {
            return null;
        } else {
            for(int i = 0; i < bundle.children.length; ++i) {
                if (bundle.children[i].name.equals(name)) {
                    if (bundle.children[i].number != 1) {
                        return null;
                    }

                    return bundle.children[i].data.longValue;
                }
            }

            return null;
        }
    }

    /**
     * Same as getIntAttr but over children instead of inputs; getMatches uses it.
     */
    public static Integer getIntAttrAlt(ServiceBundle bundle, String name) {
        if (bundle.children == null) {
            return null;
        } else {
            for(int i = 0; i < bundle.children.length; ++i) {
                if (bundle.children[i].name.equals(name)) {
                    if (bundle.children[i].number != 2) {
                        return null;
                    }

                    return bundle.children[i].data.intValue;
                }
            }

            return null;
        }
    }

    public static String getStringAttr(ServiceBundle bundle, String name) {
        if (bundle.children == null) {
            return null;
        } else {
            for(int i = 0; i < bundle.children.length; ++i) {
                if (bundle.children[i].name.equals(name)) {
                    if (bundle.children[i].number != 3) {
                        return null;
                    }

                    return bundle.children[i].data.stringValue;
                }
            }

            return null;
        }
    }

    /**
     * Unlike the other readers, this one scans the outputs array.
     */
    public static Boolean getBooleanAttr(ServiceBundle bundle, String name) {
        if (bundle.outputs == null) {
            return null;
        } else {
            for(int i = 0; i < bundle.outputs.length; ++i) {
                if (bundle.outputs[i].name.equals(name)) {
                    if (bundle.outputs[i].number != 4) {
                        return null;
                    }

                    return bundle.outputs[i].data.boolValue;
                }
            }

            return null;
        }
    }

    public static Integer getMinRating(ServiceBundle bundle) {
        return getIntAttr(bundle, "minrating");
    }

    public static Integer getStake(ServiceBundle bundle) {
        return getIntAttr(bundle, "stake");
    }

    public static Integer getMinBuyIn(ServiceBundle bundle) {
        return getIntAttr(bundle, "minbuyin");
    }

    public static Long getPartyTime(ServiceBundle bundle) {
        return getLongAttr(bundle, "partytime");
    }

    public static Integer getMatches(ServiceBundle bundle) {
        return getIntAttrAlt(bundle, "matches");
    }

    /**
     * Joins the move time and party time, each formatted by Utils.formatDuration, with a colon
     * only when both are present. Either one alone comes back without a colon, and neither gives
     * an empty string.
     */
    public static String formatTimes(ServiceBundle bundle) {
        String times = "";
        String divider = "";
        Long moveTime = getLongAttr(bundle, "movetime");
        if (moveTime != null) {
            times = Utils.formatDuration(moveTime.longValue());
            divider = ":";
        }

        Long partyTime = getLongAttr(bundle, "partytime");
        if (partyTime != null) {
            times = times + divider + Utils.formatDuration(partyTime.longValue());
        }

        return times;
    }

    /**
     * Event 7 always opens window 115. Event 2 expects item to be a TitledWindow and opens window
     * 115 only when that window's state is 1; any other state is ignored.
     */
    public final void onItemEvent(int eventType, Component menu, Component item) {
        switch(eventType) {
            case 2:
                switch(((TitledWindow) item).state) {
                    case 1:
                        WindowManager.showWindow(WindowManager.getOrCreateWindow(115), true, WindowManager.defaultTransition, true);
                        break;
                }
                break;
            case 7:
                WindowManager.showWindow(WindowManager.getOrCreateWindow(115), true, WindowManager.defaultTransition, true);
        }

    }
}
