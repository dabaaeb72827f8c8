package unnamed;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the three main screens; FragmentActivity gives them getSupportFragmentManager().
 */
public class BaseActivity extends FragmentActivity {
}
