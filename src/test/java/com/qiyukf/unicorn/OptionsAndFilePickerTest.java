/*
 * The first test saves YSFOptions through PersistentOptions and reads them back, checking that
 * plain settings return while the click listener does not. The second test configures a FilePicker
 * on a host activity, checks the ParamEntity it passes to FilePickerActivity, then launches that
 * activity with the same intent. It checks the listed entries and confirms that tapping a file
 * finishes the activity with that file's path.
 */
package com.qiyukf.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.customization.title_bar.TitleBarConfig;
import com.qiyukf.unicorn.cache.PersistentOptions;
import com.qiyukf.unicorn.fileselect.FilePicker;
import com.qiyukf.unicorn.fileselect.entry.FilePickConstant;
import com.qiyukf.unicorn.fileselect.entry.ParamEntity;
import com.qiyukf.unicorn.fileselect.ui.activity.FilePickerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** YSFOptions saved and read back by PersistentOptions; FilePicker's options reaching FilePickerActivity and the picked file coming back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OptionsAndFilePickerTest {

    /**
     * TemporaryFolder gives each test a fresh directory and removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void optionsComeBackWithoutTheAppsListener() {
        Context context = RuntimeEnvironment.getApplication();
        YSFOptions options = new YSFOptions();
        options.uiCustomization = new UICustomization();
        options.uiCustomization.textMsgSize = 15f;
        options.titleBarConfig = new TitleBarConfig();
        options.titleBarConfig.titleBarRightTextColor = Color.RED;
        options.categoryDialogStyle = 1;
        // A listener is set only so the test can show that reading the options back leaves it
        // null.
        options.onMessageItemClickListener = new OnMessageItemClickListener() {
            @Override
            public void onURLClicked(Context context, String url) {
            }
        };

        PersistentOptions.save(context, "app-key", options);
        // read takes only the context and returns the options saved last, along with their app
        // key.
        PersistentOptions read = PersistentOptions.read(context);

        assertNotNull(read);
        assertEquals("app-key", read.getAppKey());
        assertEquals(15f, read.getOptions().uiCustomization.textMsgSize, 0f);
        assertEquals(Color.RED, read.getOptions().titleBarConfig.titleBarRightTextColor);
        assertEquals(1, read.getOptions().categoryDialogStyle);
        // Only data settings are restored; the listener comes back null.
        assertNull(read.getOptions().onMessageItemClickListener);
    }

    @Test
    public void pickerListsTheFilteredFolderAndReturnsTheTappedFile() throws Exception {
        File dir = folder.getRoot();
        // The folder holds a subfolder, a.pdf (5 bytes), big.pdf (20 bytes) and b.txt (1 byte).
        // With the pdf filter, a size of 10 and isGreater false, only the subfolder and a.pdf
        // remain: big.pdf is over 10 bytes and b.txt fails the filter.
        assertTrue(new File(dir, "sub").mkdir());
        File small = new File(dir, "a.pdf");
        Files.write(small.toPath(), new byte[5]);
        Files.write(new File(dir, "big.pdf").toPath(), new byte[20]);
        Files.write(new File(dir, "b.txt").toPath(), new byte[1]);

        // The host activity has to be set up so the picker can start FilePickerActivity for a
        // result from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new FilePicker().withActivity(host).withRequestCode(7).withTitle("选择").withMutilyMode(false)
                .withFileFilter(new String[]{"pdf"}).withStartPath(dir.getAbsolutePath())
                .withIsGreater(false).withFileSize(10).withChooseMode(true).start();

        // Under Robolectric the started activity is recorded rather than launched, so the request
        // code and extras can be checked.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(FilePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        ParamEntity param = (ParamEntity) started.intent.getSerializableExtra("param");
        assertEquals("选择", param.getTitle());
        assertEquals(dir.getAbsolutePath(), param.getPath());
        assertEquals(10L, param.getFileSize());
        assertFalse(param.isGreater());

        // FilePickerActivity is launched with the recorded intent, so it reads the same
        // ParamEntity.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The file list is the second child of the activity's root layout.
        ListView list = (ListView) root.getChildAt(1);
        // the folder first, then the one pdf within the size limit
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("sub/", list.getAdapter().getItem(0));
        // Each file entry is its name, two spaces and its size, as in "a.pdf  5 B"; folders end
        // with a slash.
        assertEquals("a.pdf  5 B", list.getAdapter().getItem(1));

        // Position 1 is a.pdf. With multi mode off, one tap finishes the picker with RESULT_OK and
        // a list holding just that path.
        list.performItemClick(null, 1, 1);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList(small.getAbsolutePath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(FilePickConstant.PICK_FILE_LIST_TAG));
    }
}
