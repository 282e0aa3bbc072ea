/*
 * RequestManager subclass that casts the builders returned by its superclass methods to
 * AppRequestBuilder, and whose k creates an AppRequestBuilder for a requested class. Any options
 * passed to t reach the superclass as AppRequestOptions.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public final class AppRequestManager extends RequestManager {

	public AppRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
					   @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@CheckResult
	@NonNull
	@Override
	public final AppRequestBuilder<Bitmap> l() {
		return (AppRequestBuilder<Bitmap>) super.l();
	}

	@CheckResult
	@NonNull
	@Override
	public final AppRequestBuilder<Drawable> q(@Nullable String str) {
		return (AppRequestBuilder<Drawable>) super.q(str);
	}

	@CheckResult
	@NonNull
	@Override
	public final RequestBuilder m() {
		return (AppRequestBuilder) super.m();
	}

	@CheckResult
	@NonNull
	@Override
	public final RequestBuilder n() {
		return (AppRequestBuilder) super.n();
	}

	@NonNull
	@CheckResult
	@Override
	public final RequestBuilder k(@NonNull Class cls) {
		// Passes the inherited a and b in the constructor's glide and context positions, and this
		// manager as the request manager, with cls as the transcode class.
		return new AppRequestBuilder<>(a, this, cls, b);
	}

	@Override
	public final void t(@NonNull u.g_2 arg) {
		// An AppRequestOptions passes straight through. Any other u.g_2 is handed to a on a new
		// AppRequestOptions, and that result goes to super.t, so super.t only receives this
		// subclass.
		if (arg instanceof AppRequestOptions) {
			super.t(arg);
		} else {
			super.t(new AppRequestOptions().a(arg));
		}
	}
}
