/*
 * Shows every stored download task in a grid and lets the user pause, resume, start, cancel or
 * bulk-delete them. onCreate loads all Beans from the database into waitArray. It hands waitArray,
 * workArray and refreshHandler to a DownloadHelper and binds MyAdapter to the grid. The adapter
 * reads both queues directly, with working tasks first and waiting tasks after, so a grid
 * position, an index into checkFlags and a queue entry all name the same task. Bulk deletion
 * pauses everything, removes the checked tasks, rebuilds the helper's downloader list and then
 * resumes.
 */
package com.jaltazo.yofotovr.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltazo.yofotovr.BaseActivity;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.download.Bean;
import com.jaltazo.yofotovr.download.BeanHelper;
import com.jaltazo.yofotovr.download.DownloadHelper;
import com.jaltazo.yofotovr.download.Downloader;
import com.jaltazo.yofotovr.download.DynamicQueue;

import java.util.List;

public class MyDownloadActivity extends BaseActivity {
    private GridView mGridView;
    private Button deleteBtn;
    private Button selectAllBtn;
    private Button editBtn;
    /**
     * Holds the select-all toggle; each press flips it, and the button label and every entry of
     * checkFlags follow the new value.
     */
    private boolean isSelecteAll = false;
    /** 任务 */
    DynamicQueue<Bean> dArray;
    /** 任务长度 */
    int taskSize = 10;
    /** 下载任务 */
    DownloadHelper downHelper;
    /** 下载器列表 */
    private DynamicQueue<Bean> waitArray,workArray;
    /** 显示内容 */
    MyAdapter myAdapter;
    /** 加载器 */
    LayoutInflater inflater;
    /** checkbox状态 */
    boolean[] checkFlags;
    /** 删除按钮 */
    LinearLayout deleteBtnLayout;
    /** 是否编辑状态 */
    private boolean isEditing = false;
    private int maxThread = 2;
    List<Bean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridviewactivity);
        mGridView = (GridView) findViewById(R.id.gridview);
        deleteBtnLayout = (LinearLayout) findViewById(R.id.deletebtn_layout);

        Bean[] beans = new Bean[taskSize];
        workArray = new DynamicQueue<Bean>();
        waitArray = new DynamicQueue<Bean>();

        // Every stored Bean becomes a task. checkFlags gets one entry per task, indexed by grid
        // position, and it is sized only here, to the task count at start-up.
        List<Bean> list = db.findAllByWhere(Bean.class,null);

        checkFlags = new boolean[list.size()];
        for(boolean b:checkFlags){
            b = false;
        }

        for(Bean bean:list){
            System.out.println("id:"+bean.getId()+",title:"+bean.getTitle()+",url:"+
                    bean.getUrl()+",isEnabled:"+bean.getIsEnabled()+",isFinished:"+bean.getIsFinished()+
                    ",cZise:"+bean.getCompleteSize()+",percent:"+bean.getPercent());
        }

        // workArray starts empty. The helper receives both queues and the handler, so it drives
        // the later moves between them and the grid refreshes.
        for (Bean bean : list)
            waitArray.offer(bean);

        // 创建任务管理器：maxThread = 2
        downHelper = new DownloadHelper(this, maxThread, waitArray,workArray, refreshHandler);
        // 分配任务到下载器上
        downHelper.assignTaskToDownloaders();

        // 实例化加载器
        inflater = LayoutInflater.from(this);

        // 实例化逻辑处理类,并与控件绑定
        myAdapter = new MyAdapter(this, dArray);
        // The grid is bound only after downHelper exists, because getView looks up each row's
        // downloader through it.
        mGridView.setAdapter(myAdapter);

        editBtn = (Button)findViewById(R.id.edit);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling edit mode shows or hides the bulk-delete bar, and the redraw makes
                // getView show or hide every row's checkbox to match.
                isEditing = !isEditing;
                if (isEditing){
                    deleteBtnLayout.setVisibility(View.VISIBLE);
                }else{
                    deleteBtnLayout.setVisibility(View.GONE);
                }
                myAdapter.notifyDataSetChanged();
            }
        });


        deleteBtn = (Button)findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSomeoneChecked = false;

                for (boolean b:checkFlags){
                    if(b){
                        isSomeoneChecked = true;
                        break;
                    }
                }
                // Nothing happens without at least one checked row, apart from a toast.
                if (isSomeoneChecked){
                    // 禁用按钮
                    enableBtn(false);
                    // While the dialog is open, the buttons are disabled and all downloads are
                    // paused, so neither the user nor the downloaders can change the queues or
                    // checkFlags before the chosen positions are used. Both dialog buttons undo
                    // this.
                    downHelper.pauseAll();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MyDownloadActivity.this);
                    dialog.setTitle(getResources().getString(R.string.prompt)).
                            setMessage(getResources().getString(R.string.pro_content)).
                            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Walks from the highest position down, because deleting a
                                    // waiting entry shifts the entries after it. With 2 working
                                    // and 3 waiting tasks and positions 3 and 4 checked, position
                                    // 4 deletes waitArray index 2 and then position 3 deletes
                                    // index 1. In ascending order, index 1 would go first and
                                    // index 2 would no longer exist.
                                    for (int i = checkFlags.length-1; i >= 0; i--){
                                        if (checkFlags[i]){
                                            Bean bean;
                                            if (i >= workArray.size()){
                                                bean = waitArray.peek((i - workArray.size()));
                                            }else{
                                                bean = workArray.peek(i);
                                            }
                                            // Positions below workArray.size() are running tasks
                                            // and are only cancelled through their downloader.
                                            // Waiting tasks are removed here from both the queue
                                            // and the database.
                                            if (i < workArray.size()){
                                                Downloader downloader = downHelper.getDownloaderByGuid(bean.getGuid());
                                                // 取消正在下载的任务
                                                if (downloader != null){
                                                    downloader.cancel();
                                                }
                                            }else{
                                                // 取消等待下载的任务
                                                waitArray.delete(i - workArray.size());
                                                if (bean != null)
                                                    // 从数据库中删除任务
                                                    BeanHelper.delete(MyDownloadActivity.this, bean);
                                            }
                                        }
                                    }
                                    // Flags are cleared before the downloader list is rebuilt and
                                    // the grid redrawn, so no check mark lands on a row that
                                    // shifted into a deleted task's position.
                                    for (int i = 0; i < checkFlags.length; i++){
                                        checkFlags[i] = false;
                                    }
                                    enableBtn(true);
                                    downHelper.refreshDownloaderArray();
                                    myAdapter.notifyDataSetChanged();
                                    // Downloads resume only after the queues and the helper's
                                    // downloader list reflect the deletions.
                                    downHelper.resumeAll();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling leaves checkFlags unchanged, so the same rows stay
                            // checked for another attempt.
                            downHelper.resumeAll();
                            enableBtn(true);
                        }
                    }).show();
                }else{
                    Toast.makeText(MyDownloadActivity.this, R.string.pro_content1, Toast.LENGTH_LONG).show();
                }
            }
        });

        selectAllBtn = (Button)findViewById(R.id.selecteAll);
        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelecteAll = !isSelecteAll;
                if(isSelecteAll){
                    selectAllBtn.setText(R.string.clean);
                    // Select-all marks or clears every task, including rows that are not visible,
                    // and the redraw syncs the checkboxes.
                    for (int i = 0; i < checkFlags.length; i++){
                        checkFlags[i] = true;
                    }
                }else{
                    selectAllBtn.setText(R.string.select_all);
                    for (int i = 0; i < checkFlags.length; i++){
                        checkFlags[i] = false;
                    }
                }
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 方法:enableBtn</br>
     * 参数: isEnable true|false 是否使能button</br>
     * 描述: 设置button是否可用</br>
     * 异常: null
     */
    private void enableBtn(boolean isEnable){
        // Covers exactly the three toolbar buttons; the per-row buttons are not affected.
        deleteBtn.setEnabled(isEnable);
        editBtn.setEnabled(isEnable);
        selectAllBtn.setEnabled(isEnable);
    }

    /**
     * Created as a field while the activity is constructed, so it already exists when onCreate
     * passes it to DownloadHelper. With no Looper argument it is bound to the constructing thread,
     * normally the main thread, which lets handleMessage touch views. Values 9 and 3 both redraw
     * the whole grid.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9:
                    myAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    myAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // 只更新可见条目的进度条
                    int firstV = mGridView.getFirstVisiblePosition();
                    int lastV = mGridView.getLastVisiblePosition();
                    // Scans only visible positions. Each cell is found by the id getView gave it,
                    // its position, and progress is read from workArray, so only rows of working
                    // tasks change. A position without a present view yields null and is skipped.
                    for (int i = firstV; i <= lastV; i++) {
                        View cell = mGridView.findViewById(i);
                        if (cell != null) {
                            Bean bean = workArray.peek(i);
                            if (bean != null) {
                                ((ProgressBar) cell.findViewById(R.id.download_progress))
                                        .setProgress(bean.getPercent());
                            }
                        }
                    }
                    break;
                case 4:
                    // msg.obj carries a task guid. The matching bean leaves workArray, then the
                    // helper rebuilds its downloader list so getView's guid lookups see the
                    // change.
                    for(Bean bean:workArray){
                        if (bean.getGuid().equals(msg.obj)){
                            workArray.delete(bean);
                        }
                    }
                    downHelper.refreshDownloaderArray();
                    // 只要有一个任务下载完成，就会刷新整个列表
                    myAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps grid positions onto the two queues, working tasks first. With 2 working and 3 waiting
     * tasks, getCount is 5 and position 3 resolves to waitArray.peek(1). The queues are read on
     * every call, so notifyDataSetChanged after any queue change is enough to re-map the rows.
     */
    class MyAdapter extends BaseAdapter{

        private Context context;
        private DynamicQueue<Bean> array;

        MyAdapter(Context context, DynamicQueue<Bean> array){
            this.context = context;
            this.array = array;
        }

        @Override
        public int getCount() {
            return waitArray.size() + workArray.size();
        }

        @Override
        public Object getItem(int i) {
            return i<workArray.size()?workArray.peek(i):waitArray.peek(i-workArray.size());
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, the same value getView assigns to the row view.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){

            // The downloader is looked up by guid and is null when the helper has none for this
            // task. That null selects the finished or waiting layer below.
            final Bean bean = position<workArray.size()?workArray.peek(position):waitArray.peek(position-workArray.size());
            final Downloader downloader = downHelper.getDownloaderByGuid(bean.getGuid());

            // A new row view is inflated on every call instead of reusing convertView, so
            // listeners never carry over from another position.
            convertView = inflater.inflate(R.layout.download_list_item,null);
            final ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.download_progress);
            final Button pauseBtn = (Button)convertView.findViewById(R.id.download_btn_pause);
            final Button cancelBtn = (Button)convertView.findViewById(R.id.download_btn_cancel);
            final Button resumeBtn = (Button)convertView.findViewById(R.id.download_btn_resume);
            final Button waitCancelBtn = (Button)convertView.findViewById(R.id.wait_btn_cancel);
            RelativeLayout download_level = (RelativeLayout)convertView.findViewById(R.id.download_level);
            RelativeLayout waiting_level = (RelativeLayout)convertView.findViewById(R.id.waiting_level);
            RelativeLayout finish_level = (RelativeLayout)convertView.findViewById(R.id.finish_level);
            final TextView title = (TextView)convertView.findViewById(R.id.download_title);

            // 设置进度条的进度
            progressBar.setProgress(bean.getPercent());
            // 设置视频的名字
            title.setText(bean.getTitle());
            final String guid = bean.getGuid();
            CheckBox deleteCB = (CheckBox)convertView.findViewById(R.id.deleteCB);
            if (isEditing){
                deleteCB.setVisibility(View.VISIBLE);
            }else{
                deleteCB.setVisibility(View.GONE);
            }

            // The stored flag is applied before the listener is attached, so restoring it does not
            // write back. After that, each change updates checkFlags at this row's position, the
            // index the delete dialog reads.
            deleteCB.setChecked(checkFlags[position]);
            deleteCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkFlags[position] = b;
                }
            });

            // Rows follow a priority order: an enabled task with a downloader shows the download
            // controls, then a finished task the finished layer, then an assigned downloader the
            // start control, and otherwise the waiting layer.
            if (bean.getIsEnabled() == 1 && downloader != null){
                download_level.setVisibility(View.VISIBLE);
                waiting_level.setVisibility(View.INVISIBLE);
                finish_level.setVisibility(View.INVISIBLE);
                // State 1 is treated as running and shows pause; any other state shows resume.
                if (downloader == null || downloader.getstate() != 1){
                    resumeBtn.setVisibility(View.VISIBLE);
                    pauseBtn.setVisibility(View.INVISIBLE);
                    resumeBtn.setText(R.string.next);
                }else{
                    resumeBtn.setVisibility(View.INVISIBLE);
                    pauseBtn.setVisibility(View.VISIBLE);
                }
            }else if (bean.getIsFinished() == 1){
                download_level.setVisibility(View.INVISIBLE);
                waiting_level.setVisibility(View.INVISIBLE);
                finish_level.setVisibility(View.VISIBLE);
            }else if (downloader!=null){
                download_level.setVisibility(View.VISIBLE);
                waiting_level.setVisibility(View.INVISIBLE);
                finish_level.setVisibility(View.INVISIBLE);
                resumeBtn.setText(R.string.start_down);
            }else{
                download_level.setVisibility(View.INVISIBLE);
                waiting_level.setVisibility(View.VISIBLE);
                finish_level.setVisibility(View.INVISIBLE);
            }

            // Pause, resume and cancel live in download_level, which the branches above make
            // visible only when downloader is non-null.
            pauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloader.pause();
                }
            });

            resumeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An active downloader is resumed through recovery; otherwise it is started,
                    // which covers rows showing the start label.
                    if (downloader!=null && downloader.isActive()){
                        downloader.recovery();
                        System.out.println("--recovery--");
                    }else{
                        downloader.start();
                        System.out.println("--start--");
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 用户点击删除后，正在下载的任务应停止下载
                    downloader.cancel();
                }
            });

            // Uses the same split as the delete dialog. A working position cancels its downloader.
            // A waiting one is removed at once from waitArray and the database, and the grid is
            // redrawn.
            waitCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 用户点击删除后，正在下载的任务应停止下载
                    if (position < workArray.size()){
                        downloader.cancel();
                    }else{
                        waitArray.delete(position - workArray.size());
                        BeanHelper.delete(MyDownloadActivity.this, bean);
                        myAdapter.notifyDataSetChanged();
                    }
                }
            });
            // Setting the id to the position lets case 1 of refreshHandler find this row with
            // mGridView.findViewById.
            convertView.setId(position);
            return convertView;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Shuts down the DownloadHelper created in onCreate, which was given this activity and
        // refreshHandler, together with the activity.
        downHelper.kill();
    }

}
