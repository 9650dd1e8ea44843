/*
 * Holds the home page's answer. Every type inside it (the posts, Extra and the banners) is
 * Serializable, so the whole answer can be written with ObjectOutputStream.
 */
package com.briratec.yys.model;

import java.io.Serializable;
import java.util.List;

/**
 * The home page's answer: a page of posts and, in extra, the banners.
 */
public class FragmentMainModel implements Serializable {
	private List<FragmentListModel> data;
	private Extra extra;

	public List<FragmentListModel> getData() {
		return data;
	}

	public void setData(List<FragmentListModel> data) {
		this.data = data;
	}

	public Extra getExtra() {
		return extra;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

	/**
	 * Being static, Extra holds no reference to an enclosing FragmentMainModel and can be built
	 * and serialized on its own.
	 */
	public static class Extra implements Serializable {
		private List<AdvertViewModel> bannerShowList;

		public List<AdvertViewModel> getBannerShowList() {
			return bannerShowList;
		}

		public void setBannerShowList(List<AdvertViewModel> bannerShowList) {
			this.bannerShowList = bannerShowList;
		}
	}
}
