/*
 * Shows a list of authorization entries, or a single placeholder row when the list is null or
 * empty. Each entry row shows the name, phone, type in brackets and id. Its taps go to the
 * OnActionListener given at construction. The PDF link forwards the content URL, or reports when
 * there is none. The remove button asks for confirmation before forwarding the phone. A tap on the
 * row itself forwards the whole entry. setData swaps the list and redraws.
 */
package com.elvelin.framework.cloud_sign;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.framework.cloud_sign.Bean.CloudSignAuthListRes;
import com.elvelin.framework.util.ErrorReporter;
import com.shifeng.los.R;

import java.util.List;

class CloudSignAuthManageAdapter extends BaseAdapter {
	/**
	 * Every tap handler checks this for null, so a null listener makes taps do nothing.
	 */
	OnActionListener listener;
	public CloudSignAuthManageAdapter(OnActionListener listener) {
		this.listener = listener;
	}

	interface OnActionListener {
		void openPdf(String url);
		void onRemoveAuth(String phone);
		void onOpenAuth(CloudSignAuthListRes.Auth auth);
	}

	List<CloudSignAuthListRes.Auth> data;
	@Override
	public int getCount() {
		// One extra row stands in for an empty list: null or zero entries give a count of 1 (the
		// placeholder), three entries give 3.
		return this.data == null || this.data.size() == 0 ? 1 : this.data.size();
	}

	@Override
	public CloudSignAuthListRes.Auth getItem(int i) {
		// Only valid while data holds entries; getView calls it only for type-1 rows.
		return this.data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends on the whole list, not the position, so every row shares one type at a
		// time.
		return this.data == null || this.data.size() == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (getItemViewType(position) == 0) {
			// A recycled view is reused only if it is already a placeholder, which it marks with
			// the EmptyViewTag.
			if (view == null || !(view.getTag() instanceof EmptyViewTag)) {
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_sign_auth_empty, viewGroup, false);
				view.setTag(new EmptyViewTag());
			}
		} else {
			ViewHolder holder;
			// A recycled placeholder cannot hold entry widgets, so it is inflated again; any other
			// tag is taken to be a ViewHolder.
			if (view == null || view.getTag() instanceof EmptyViewTag) {
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_sign_auth, viewGroup, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final CloudSignAuthListRes.Auth auth = getItem(position);
			holder.nameView.setText(auth.AuthName);
			holder.phoneView.setText(auth.AuthPhone);
			holder.typeView.setText("["+ auth.TypeName+"]");
			holder.idView.setText(auth.AuthCart);
			// Listeners are set again on every bind so a recycled row acts on its current entry,
			// not the one it showed before.
			holder.pdfView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (TextUtils.isEmpty(auth.ContentUrl)) {
						ErrorReporter.report("没有授权函件");
					} else {
						if (listener != null) {
							listener.openPdf(auth.ContentUrl);
						}
					}
				}
			});
			holder.removeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// The dialog has only a confirm button; closing it any other way removes
					// nothing.
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
							.setTitle("确定删除该授权人？")
							.setMessage(auth.AuthName + ":" + auth.AuthPhone)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									if (listener != null) {
										listener.onRemoveAuth(auth.AuthPhone);
									}
								}
							});
					builder.show();
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onOpenAuth(auth);
					}
				}
			});
		}
		return view;
	}

	public void setData(List<CloudSignAuthListRes.Auth> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * An empty marker class; its instance as a view tag is how getView tells placeholder views
	 * apart.
	 */
	public static class EmptyViewTag {

	}

	/**
	 * Holds the row's child views, looked up once when the row is inflated.
	 */
	public static class ViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView idView;
		TextView pdfView;
		TextView removeView;
		TextView typeView;

		public ViewHolder(View v) {
			nameView = v.findViewById(R.id.name);
			phoneView = v.findViewById(R.id.phone);
			idView = v.findViewById(R.id.id);
			pdfView = v.findViewById(R.id.pdf);
			removeView = v.findViewById(R.id.remove);
			typeView = v.findViewById(R.id.type);
		}
	}

}
