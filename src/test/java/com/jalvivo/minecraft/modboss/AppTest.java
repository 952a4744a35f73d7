package com.jalvivo.minecraft.modboss;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.jalvivo.minecraft.modboss.manager.BadgeManager;
import com.jalvivo.minecraft.modboss.manager.BillingManager;
import com.jalvivo.minecraft.modboss.manager.CacheManager;
import com.jalvivo.minecraft.modboss.manager.FirebaseUserPropertiesManager;
import com.jalvivo.minecraft.modboss.manager.NetworkManager;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.manager.TagManager;
import com.jalvivo.minecraft.modboss.util.CCPAManager;
import com.jalvivo.minecraft.modboss.util.compilation.CompilationManager;
import com.jalvivo.minecraft.modboss.workmanagers.PrepareDataManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each test starts as a fresh install would, with the manifest's
 * InitializationProvider run (as Android does) and the storage replacement on the sample bucket.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    protected App app;

    @Before
    public void freshInstall() throws Exception
    {
        // Robolectric keeps static fields between tests, so the singletons of the last test go.
        for (Class<?> type : new Class<?>[]{CCPAManager.class, CompilationManager.class, TagManager.class,
                BillingManager.class, NetworkManager.class, FirebaseUserPropertiesManager.class,
                BadgeManager.class, SessionManager.class, SubscriptionManager.class}) {
            forget(type);
        }
        setStatic(AppInitializer.class, "sInstance", null);
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        forgetCachedJson();
        Config.REMOVE_ADS = false;
        System.setProperty("storage.root", new File("stubs/bucket").getAbsolutePath());
        app = (App) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Drops a singleton, as a restart of the app would: getInstance builds it anew. */
    protected static void forget(Class<?> singleton) throws Exception
    {
        setStatic(singleton, "instance", null);
    }

    /** Empties CacheManager's memory copies of the storage JSON, as a restart of the app would. */
    protected static void forgetCachedJson() throws Exception
    {
        for (String map : new String[]{"sJSONArrayMap", "sJSONObjectMap"}) {
            Field field = CacheManager.class.getDeclaredField(map);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
    }

    /** Whether view, or a view inside it, is a TextView showing exactly text. */
    protected static boolean shows(View view, String text)
    {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper (its clock included) while background threads work, until done is true
     * or a minute has passed (the refresh chain's workers poll, and the machine may be busy);
     * returns done's last answer, asked once a round.
     */
    protected static boolean runUntil(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 60000;
        boolean finished;
        while (!(finished = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return finished;
    }

    /**
     * The catalogue refresh that the splash screen starts, run to its end: the database then holds
     * the storage folder's items.
     */
    protected void loadCatalogue() throws InterruptedException
    {
        LiveData<WorkInfo> info = new PrepareDataManager(app).reloadJsonData();
        info.observeForever(workInfo -> { });
        assertTrue(runUntil(() -> info.getValue() != null && info.getValue().getState().isFinished()));
    }
}
