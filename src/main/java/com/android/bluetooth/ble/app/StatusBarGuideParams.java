/*
 * Describes a status-bar guide as up to three areas, left, right and center, each with optional
 * text and icon settings, and serializes it to a JSON string through toString. Builder creates
 * each area the first time one of its setters is called, and create passes those same area objects
 * to a new instance. Each toJSONObject call nests its part under a fixed key, and null parts are
 * left out.
 */
package com.android.bluetooth.ble.app;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusBarGuideParams {
    ViewArea left;
    ViewArea right;
    ViewArea center;

    public StatusBarGuideParams(ViewArea left, ViewArea right) {
        this.left = left;
        this.right = right;
    }

    /**
     * A JSONException is swallowed, so the result holds whatever keys were added before it. For
     * example, a builder given only setLeftText(new TextParams("Hi", -1)) produces
     * {"left":{"textParams":{"text":"Hi","textColor":-1}}}.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();

        try {
            if (this.left != null) {
                json.put("left", this.left.toJSONObject());
            }

            if (this.right != null) {
                json.put("right", this.right.toJSONObject());
            }

            if (this.center != null) {
                json.put("center", this.center.toJSONObject());
            }
        } catch (JSONException e) {
        }

        return json.toString();
    }

    public static class ViewArea {
        TextParams textParams;
        IconParams iconParams;

        /**
         * Both parts start out null, so an area with neither one set serializes as {}.
         */
        public ViewArea() {
        }

        public ViewArea(TextParams textParams, IconParams iconParams) {
            this.textParams = textParams;
            this.iconParams = iconParams;
        }

        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();

            try {
                if (this.textParams != null) {
                    json.put("textParams", this.textParams.toJSONObject());
                }

                if (this.iconParams != null) {
                    json.put("iconParams", this.iconParams.toJSONObject());
                }
            } catch (JSONException e) {
            }

            return json;
        }
    }

    public static class TextParams {
        String text;
        Integer textColor;

        public TextParams(String text, Integer textColor) {
            this.text = text;
            this.textColor = textColor;
        }

        /**
         * JSONObject.put with a null value removes the key, so a null text or color is left out of
         * the output rather than written as null.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();

            try {
                json.put("text", this.text);
                json.put("textColor", this.textColor);
            } catch (JSONException e) {
            }

            return json;
        }
    }

    public static class IconParams {
        String iconResName;
        Integer iconType;
        String iconFormat;
        String category;

        public IconParams(String iconResName, Integer iconType, String iconFormat, String category) {
            this.iconResName = iconResName;
            this.iconType = iconType;
            this.iconFormat = iconFormat;
            this.category = category;
        }

        /**
         * As in TextParams, null fields are left out of the JSON rather than appearing as null.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();

            try {
                json.put("iconResName", this.iconResName);
                json.put("iconType", this.iconType);
                json.put("iconFormat", this.iconFormat);
                json.put("category", this.category);
            } catch (JSONException e) {
            }

            return json;
        }
    }

    /**
     * Setters return this for chaining and write into a shared area, so setLeftText and
     * setLeftIcon fill the same left area. Calling the same setter twice replaces the earlier
     * value.
     */
    public static class Builder {
        ViewArea left;
        ViewArea right;
        ViewArea center;

        public StatusBarGuideParams create() {
            // The constructor takes only left and right, so center is assigned afterward. The area
            // objects are passed on, not copied, so later builder calls also change an instance
            // that was already created.
            StatusBarGuideParams param = new StatusBarGuideParams(this.left, this.right);
            param.center = this.center;
            return param;
        }

        public Builder setLeftIcon(IconParams icon) {
            if (this.left == null) {
                this.left = new ViewArea();
            }

            this.left.iconParams = icon;
            return this;
        }

        public Builder setLeftText(TextParams text) {
            if (this.left == null) {
                this.left = new ViewArea();
            }

            this.left.textParams = text;
            return this;
        }

        public Builder setRightIcon(IconParams icon) {
            if (this.right == null) {
                this.right = new ViewArea();
            }

            this.right.iconParams = icon;
            return this;
        }

        public Builder setRightText(TextParams text) {
            if (this.right == null) {
                this.right = new ViewArea();
            }

            this.right.textParams = text;
            return this;
        }

        public Builder setCenterIcon(IconParams icon) {
            if (this.center == null) {
                this.center = new ViewArea();
            }

            this.center.iconParams = icon;
            return this;
        }

    }
}
