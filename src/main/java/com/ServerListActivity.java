/*
 * Lists every cached server and sends the chosen one back to the app as a delayed message.
 * initView sets up a vertical RecyclerView with a CommonAdapter, and the adapter's Function3
 * binder fills each row. A row shows the flag, the name and a sign marker. The row whose id
 * matches the current server also shows an action icon.
 */
package com;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import appli.tap.one.easyy.R;

import com.onetap.base.BaseVpnActivity;
import com.onetap.bean.VpnServerBean;

import dalnerex.base.app.CommonAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import onetap.easy.CorTaskSign;
import onetap.easy.CountryFlags;
import onetap.easy.MessageEvent;

public final class ServerListActivity extends BaseVpnActivity {
    @Override
    public void handleTaskSign(@NonNull CorTaskSign corTaskSign) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_server_list;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // An empty cache leaves the list without an adapter and returns before any listener is
        // set.
        if (OneTapApp.getInstance().getVpnCache().getAllVpnServerList().isEmpty()) {
            return;
        }
        ((AppCompatImageView) findViewById(R.id.iv_back)).setOnClickListener(view -> onBackClick(this, view));
        ((RecyclerView) findViewById(R.id.rv_server)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
       RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_server);
       CommonAdapter<VpnServerBean> adapter = new CommonAdapter<VpnServerBean>(R.layout.item_server, OneTapApp.getInstance().getVpnCache().getAllVpnServerList(), new Function3() {
           public void bind(@NonNull CommonAdapter.CommonVH vh, @NonNull VpnServerBean bean, int position) {

               // The selection is posted with a 600 ms delay and the screen finishes at once, so
               // the message is delivered after this screen has started closing.
               vh.findView(R.id.root).setOnClickListener((v)->{
                  MessageEvent messageEvent = new MessageEvent(R.id.msg_server_select, bean);
                  OneTapApp.getInstance().sendMessageDelayed(messageEvent, 600L);
                  finish();
               });

               ImageView ivCountry = (ImageView) vh.findView(R.id.iv_country);
               ivCountry.setImageResource(CountryFlags.getFlagRes(bean.isActive() ? bean.getCountryCode() : bean.getCountryCode()));
               ImageView ivAction = (ImageView) vh.findView(R.id.iv_action);
               if (OneTapApp.getInstance().getVpnManager().getCurrentVpnBean().getId() == bean.getId()) {
                   // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or
                   // not they are the current server.
                   ivAction.setVisibility(View.VISIBLE);
               } else {
                   ivAction.setVisibility(View.INVISIBLE);
               }

               ((TextView) vh.findView(R.id.tv_name)).setText(bean.getName());

               if (bean.isSigned()) {
                   // INVISIBLE here also keeps the marker's space, so names stay aligned across
                   // signed and unsigned rows.
                   vh.findView(R.id.iv_sign).setVisibility(View.VISIBLE);
               } else {
                   vh.findView(R.id.iv_sign).setVisibility(View.INVISIBLE);
               }
           }

           // CommonAdapter calls this untyped Kotlin Function3. It casts the holder, item and
           // index back to their real types, delegates to bind and returns Unit as a Kotlin
           // function must.
           @Override public Object invoke(Object holder,Object item,Object index){
               CommonAdapter.CommonVH vh=(CommonAdapter.CommonVH)holder;
               VpnServerBean bean=(VpnServerBean)item;
               int position=((Number)index).intValue();
               bind(vh,bean,position);
               return Unit.INSTANCE;
           }

        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onMessageEvent(@NonNull MessageEvent messageEvent) {
    }

    @Override
    public void onAdMessage(int id, @NonNull String sceneName) {
    }

    public static final void onBackClick(ServerListActivity activity, View view) {
        activity.finish();
    }
}
