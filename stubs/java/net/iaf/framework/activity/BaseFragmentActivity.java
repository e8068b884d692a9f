// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.activity;

import android.support.v4.app.FragmentActivity;

/** support 库 FragmentActivity 的基类 */
public class BaseFragmentActivity extends FragmentActivity {
}
