package com.xiaomi.passport.jsb;

import android.os.Parcelable;

/** A bridge method that can be handed to the page's activity in an intent. */
public abstract class ParcelablePassportJsbMethod extends PassportJsbMethod implements Parcelable {
}
