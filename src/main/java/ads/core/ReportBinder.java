package ads.core;

import android.os.Binder;

/**
 * What a client that binds the report service gets.
 */
public class ReportBinder extends Binder {
}
