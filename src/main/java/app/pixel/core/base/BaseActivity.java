/*
 * Base screen: onCreate inflates the layout from getLayoutId, binds the annotated views with
 * ButterKnife, then calls init, so subclasses can use their bound views inside init; onDestroy
 * releases the binding.
 */
package app.pixel.core.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Sets the screen's layout, binds its views through the screen's _ViewBinding, then calls init.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder unbinder;

    public abstract int getLayoutId();

    public abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        unbinder = ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep unbind to a single call per binding.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
