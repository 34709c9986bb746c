/*
 * The layout is built in code. Three pieces of state are kept in step: currentPath, the files list
 * whose order matches the adapter rows, and the selected paths, which persist across folder
 * changes. showDirectory is the only place that sets currentPath and refills files and rows, so
 * every folder change and every tick goes through it. onCreate runs it once before any tap or Back
 * can use that state. Each result leaves through setResult followed by finish.
 */
package com.qiyukf.unicorn.fileselect.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiyukf.unicorn.fileselect.entry.FilePickConstant;
import com.qiyukf.unicorn.fileselect.entry.ParamEntity;
import com.qiyukf.unicorn.fileselect.filter.PickFileFilter;
import com.qiyukf.unicorn.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists one folder at a time, directories first, with FilePicker's filters (file types and the
 * size limit). A tap on a folder opens it and Back goes up again, no higher than the start folder.
 * The picked paths go back as a String list under FilePickConstant.PICK_FILE_LIST_TAG: in single
 * mode the tapped file at once, in multiple mode the ticked files on "确定". When folders are
 * chosen (chooseMode false), "确定" returns the folder shown under PICK_FILE_DIRECTORY_TAG.
 */
public class FilePickerActivity extends Activity {

    /**
     * Read once from the Intent. Without it the screen closes before any view or state is set up.
     */
    private ParamEntity param;
    private String rootPath;
    /**
     * Absolute path of the folder shown. onBackPressed compares it to rootPath.
     */
    private String currentPath;
    /**
     * Index i is the file behind adapter row i. The item click relies on this, so the list and the
     * rows must be refilled together.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Absolute paths in the order they were ticked. Ticks made in other folders stay in this list
     * and are returned too.
     */
    private final ArrayList<String> selected = new ArrayList<>();

    private TextView pathView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = (ParamEntity) getIntent().getSerializableExtra("param");
        if (param == null) {
            finish();
            return;
        }
        setTitle(param.getTitle());
        // A null path falls back to external storage. Back cannot leave this folder.
        rootPath = param.getPath() != null ? param.getPath()
                : Environment.getExternalStorageDirectory().getAbsolutePath();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        root.addView(pathView);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes files directly, because showDirectory adds rows in the
                // same order.
                onFileClick(files.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Single-file mode has no button, because a tap finishes it. In folder mode the button is
        // always shown, even with mutilyMode set.
        if (param.isMutilyMode() || !param.isChooseMode()) {
            Button confirm = new Button(this);
            confirm.setText("确定");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (param.isChooseMode()) {
                        // Returns every ticked path. The list can be empty if nothing was ticked.
                        finishWithFiles(selected);
                    } else {
                        // Folder mode returns the folder shown, not a list.
                        setResult(RESULT_OK, new Intent().putExtra(FilePickConstant.PICK_FILE_DIRECTORY_TAG, currentPath));
                        finish();
                    }
                }
            });
            root.addView(confirm);
        }
        setContentView(root);
        showDirectory(rootPath);
    }

    @Override
    public void onBackPressed() {
        File parent = new File(currentPath).getParentFile();
        // Goes up one level unless the folder shown is the start folder, or the filesystem root,
        // where getParentFile is null. Example: start /sdcard, shown /sdcard/Download, so Back
        // shows /sdcard. A second Back closes the screen. The check compares strings, so a start
        // path written differently from the absolute path would not match.
        if (!currentPath.equals(rootPath) && parent != null) {
            showDirectory(parent.getAbsolutePath());
        } else {
            super.onBackPressed();
        }
    }

    private void onFileClick(File file) {
        // Folders open in every mode, before any mode check.
        if (file.isDirectory()) {
            showDirectory(file.getAbsolutePath());
            return;
        }
        if (!param.isChooseMode()) {
            // Folder mode ignores file taps.
            return;
        }
        String path = file.getAbsolutePath();
        if (!param.isMutilyMode()) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            finishWithFiles(one);
        } else if (selected.contains(path)) {
            selected.remove(path);
            // Re-listing the folder redraws the rows without the tick.
            showDirectory(currentPath);
        } else if (param.getMaxNum() > 0 && selected.size() >= param.getMaxNum()) {
            Toast.makeText(this, "最多可选择" + param.getMaxNum() + "个文件", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
            // Re-listing the folder redraws the row with its tick.
            showDirectory(currentPath);
        }
    }

    private void showDirectory(String path) {
        currentPath = path;
        pathView.setText(path);
        // The folder is read again from disk each time, so files added or removed meanwhile show
        // up. Type and size filters come from param.
        files = FileHelper.getFileList(path, new PickFileFilter(param.getFileTypes()), param.isGreater(), param.getFileSize());
        adapter.clear();
        for (File file : files) {
            if (file.isDirectory()) {
                // Folder rows end in "/" to set them apart from files.
                adapter.add(file.getName() + "/");
            } else {
                // The tick is looked up by absolute path, the same form that selected stores.
                String tick = selected.contains(file.getAbsolutePath()) ? "✓ " : "";
                adapter.add(tick + file.getName() + "  " + FileHelper.getReadableFileSize(file.length()));
            }
        }
    }

    private void finishWithFiles(ArrayList<String> paths) {
        // The list goes back under the same key in single and multiple mode.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(FilePickConstant.PICK_FILE_LIST_TAG, paths));
        finish();
    }
}
