/*
 * Server-merge screen that lists characters in a RecyclerView and lets the player pick one before
 * entering the game. onCreate must call initData before initView, because initView installs the
 * layout manager and adapter that initData creates. Row data comes from the static lists, and
 * selection state lives in the adapter's static isClicks list. A click stores that row's id_2
 * value as roleId. loginGame passes the intent's gameid, openid, sessionid and isGuest with roleId
 * to FitfunSDK.loginCallbackHandle. Both exits detach the activity from ActivityUtils before
 * finishing.
 */
package com.plugin.fitfun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyletix.utils.ResourceUtil;
import com.miriria.utils.Logcat;
import com.miriria.utils.RecyclerViewItem;
import com.quamevex.utils.TextUtils;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.fitfun.adapter.mergeInterfaceAdapter;
import com.unityplugin.R;

import java.util.ArrayList;

/**
 * 描述：  合服界面
 */
public class merge_Activity extends Activity {
    public interface CallBack {
        void callback(String gameId, String openId, String sessionId,Boolean isGuest);
    }

    /**
     * These lists are static and shared by every instance. id_2 must line up index for index with
     * the rows shown, because a clicked position is used directly as its index.
     */
    public static ArrayList<String> name = new ArrayList<String>();
    public static ArrayList<String> grade = new ArrayList<String>();
    public static ArrayList<String> id_2 = new ArrayList<String>();
    public static ArrayList<String> sex = new ArrayList<String>();
    private Button loginButton;
    private String openid;
    private String roleId;
    private String gameid;
    private String sessionid;
    private Boolean isGuest;
    private TextView down;
    private TextView up;
    private LayoutInflater inflater;

    // RecyclerView 需要的对象们
    private RecyclerView mRecyclerView;
    private mergeInterfaceAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().attach(this);
        setContentView(ResourceUtil.getLayoutId(merge_Activity.this,"merge_interface"));
        initData();
        initView();
    }

    private void initData(){
        loginButton = findViewById(ResourceUtil.getId(this,"login_game"));
        // 获取TextView
        down =findViewById(ResourceUtil.getId(this,"down"));
        up =findViewById(ResourceUtil.getId(this,"up"));

        // The up and down hints appear only when there are more than three names: four names shows
        // them, three hides them.
        if (name.size()>3){
            // 设置TextView显示
            down.setVisibility(View.VISIBLE);
            up.setVisibility(View.VISIBLE);
        }else {
            down.setVisibility(View.INVISIBLE);
            up.setVisibility(View.INVISIBLE);
        }

        // The launching intent must carry extras with these keys. With no extras at all, getExtras
        // returns null and the reads below throw.
        Bundle mBundle = getIntent().getExtras();
        gameid = mBundle.getString("gameid");
        openid = mBundle.getString("openid");
        sessionid = mBundle.getString("sessionid");
        isGuest = mBundle.getBoolean("isGuest");

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = new mergeInterfaceAdapter();

        // 设置点击/长按事件
        Logcat.showInfo("开始合服点击事件");
        mAdapter.setOnItemClickListener(new mergeInterfaceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                roleId = id_2.get(position);
                Logcat.showInfo("点击事件，位置："+position);
                // Clearing every flag first keeps at most one row selected. The toggle that
                // follows then always sets the clicked row to true: [true,false,false] after a
                // click on position 2 becomes [false,false,true].
                for (int i = 0; i < mergeInterfaceAdapter.isClicks.size(); i++) {
                    //先全部置为未选中
                    mergeInterfaceAdapter.isClicks.set(i, false);
                }
                //切换点击项的选中状态，并刷新数据
                mergeInterfaceAdapter.isClicks.set(position, !mergeInterfaceAdapter.isClicks.get(position));
                // A full refresh redraws both the previously selected row and the new one.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Logcat.showInfo("长按事件，位置："+position);
            }
        });

    }


    private void initView() {
        Logcat.showInfo("开始初始化view");
        // The RecyclerView is found through R.id directly, while the other views are resolved by
        // name through ResourceUtil; the log line prints both lookups.
        mRecyclerView = findViewById(R.id.recyclerView);
        Logcat.showInfo("mRecyclerView="+mRecyclerView+"   aa"+findViewById(ResourceUtil.getId(this, "recyclerView")));
        mRecyclerView.setLayoutManager(mLayoutManager);
        Logcat.showInfo("开始放入RecyclerView数据");
        // 设置 Adapter
        mRecyclerView.setAdapter(mAdapter);
        // 设置分隔线
        mRecyclerView.addItemDecoration(new RecyclerViewItem(merge_Activity.this, RecyclerView.VERTICAL));

    }

    /**
     * 返回登陆
     */
    public  void returns(View view) {
        // Detaching before finish follows the same order loginGame uses.
        ActivityUtils.getInstance().detach(this);
        finish();
    }

    /**
     * 点击合服进入游戏
     */
    public void loginGame(View v){
        // roleId stays null until a row is clicked, so entering the game requires a selection;
        // otherwise a toast asks the player to choose one.
        if (!TextUtils.isEmpty(roleId)){

            Logcat.showInfo("开始合服登录,gameid="+gameid+",openid="+openid+",sessionid="+sessionid
                    +",isGuest="+isGuest+",roleId="+roleId);
            // 回调
            FitfunSDK.getInstance().loginCallbackHandle(gameid, openid, sessionid,isGuest,roleId);

            ActivityUtils.getInstance().detach(this);
            finish();
        }else {
            Toast.makeText(merge_Activity.this,"请先选择角色！",Toast.LENGTH_SHORT).show();
        }

    }


}
