/*
 * Builds a home-page news page in code: an image that fills the height the title leaves. The image
 * shows either a fixed drawable or, when a news map is given, the picture at its imageUrl with its
 * title below. The constructor used picks the mode, and a fragment built with a map ignores
 * imageId.
 */
package com.aldetia.personal.homepage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.main.BaseFragment;

import java.util.Map;

import org.xutils.x;

/**
 * 首页新闻页：占位图片，或新闻的图片和标题
 */
@SuppressLint("ValidFragment")
public class CloudNewsFragment extends BaseFragment {
	private int imageId;
	private Map<String, String> news;

	public CloudNewsFragment(int imageId) {
		this.imageId = imageId;
	}

	public CloudNewsFragment(Map<String, String> news) {
		this.news = news;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Zero height with weight 1 lets the image take all the space the title row does not need.
		layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// A null map means the placeholder constructor was used, so only the drawable id is shown
		// and no title row is added.
		if (news == null) {
			image.setImageResource(imageId);
		} else {
			x.image().bind(image, news.get("imageUrl"));
			TextView title = new TextView(getActivity());
			title.setText(news.get("title"));
			layout.addView(title);
		}
		return layout;
	}
}
