// Stand-in for Qt's own Java binding, which no registry serves: the activity that MyNotify extends.
// The real one loads the app's Qt libraries; MyNotify uses nothing of it beyond the Activity.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity
{
}
