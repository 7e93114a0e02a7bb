/*
 * Shows running apps, one row each with the app's icon, its name and its memory size formatted as
 * bytes. The list passed in is kept by reference and not copied, and every count and bind reads it
 * directly.
 */
package com.pribeno.optimizer.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class RunningAppAdapter extends RecyclerView.Adapter {
  /**
   * The empty list is replaced by the constructor's argument; a null argument makes getItemCount
   * throw NullPointerException.
   */
  private List<RunningAppInfo> apps = new ArrayList<>();

  public RunningAppAdapter(List<RunningAppInfo> apps) {
    this.apps = apps;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // There is a single view type, so every row inflates the same layout. attachToRoot is false
    // because RecyclerView adds the view itself.
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_rt_running_app, parent, false);
    return new RunningAppViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    RunningAppViewHolder viewHolder = (RunningAppViewHolder) holder;
    RunningAppInfo info = apps.get(position);
    // The ImageView is handed to the info object, which fills the icon itself.
    info.loadIcon(viewHolder.iconView);
    viewHolder.nameView.setText(apps.get(position).appName);
    // memory is multiplied by 1024 in long arithmetic before formatting, so 2 GB or more stays
    // right. For example, 2048 becomes 2097152.
    viewHolder.sizeView.setText(FormatUtils.formatBytes(apps.get(position).memorySize * 1024L));
  }

  @Override
  public int getItemCount() {
    return this.apps.size();
  }

  /**
   * Looks up the three views once per inflated row, so binding does no findViewById calls.
   */
  class RunningAppViewHolder extends RecyclerView.ViewHolder {
    TextView sizeView;
    TextView nameView;
    ImageView iconView;

    public RunningAppViewHolder(View itemView) {
      super(itemView);
      sizeView = itemView.findViewById(R.id.text_app_size);
      nameView = itemView.findViewById(R.id.text_app_name);
      iconView = itemView.findViewById(R.id.image_app_icon);
    }
  }
}
