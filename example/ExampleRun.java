package example;

import android.content.Intent;

import com.baidu.xcloud.account.HostBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the example, and no more: Android is Robolectric, and HostBase starts the
 * stand-in service with one app, points the SDK at it and grants the manifest's permissions. Run
 * it with the README's command; it asserts nothing.
 */
public class ExampleRun extends HostBase {

    @Test
    public void run() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_API_KEY, API_KEY)
                .putExtra(ExampleActivity.EXTRA_SECRET_KEY, SECRET_KEY)
                .putExtra(ExampleActivity.EXTRA_THIRD_TOKEN, newThirdAccount());
        final ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        await(() -> app.flowEnded);
    }
}
