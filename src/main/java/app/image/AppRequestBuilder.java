/*
 * Subclass of Glide's RequestBuilder that overrides the inherited chain methods so that each one
 * calls the superclass version (or the inherited M or x) and casts the result to
 * AppRequestBuilder. Because TranscodeType is erased, each cast checks only the raw class at run
 * time, so a superclass method that returned another builder type would throw ClassCastException.
 * Only c and o declare AppRequestBuilder as their return type; the rest keep the inherited
 * declared type, so callers must cast to reach this class. AppRequestManager.k creates instances
 * and passes itself as the request manager.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public final class AppRequestBuilder<TranscodeType> extends RequestBuilder {

	/**
	 * Passes all four arguments to RequestBuilder unchanged; this class declares no fields of its
	 * own.
	 */
	public AppRequestBuilder(@NonNull Glide glide, @NonNull RequestManager reqManager,
						   @NonNull Class transcodeClass, @NonNull Context context) {
		super(glide, reqManager, transcodeClass, context);
	}

	@CheckResult
	@NonNull
	@Override
	public final AppRequestBuilder<TranscodeType> c() {
		return (AppRequestBuilder<TranscodeType>) super.c();
	}

	@CheckResult
	@NonNull
	@Override
	public final RequestBuilder C(@Nullable u.f_2 arg) {
		return (AppRequestBuilder<TranscodeType>) super.C(arg);
	}

	@CheckResult
	@NonNull
	@Override
	public final RequestBuilder I(@Nullable Bitmap bitmap) {
		return (AppRequestBuilder<TranscodeType>) super.I(bitmap);
	}

	@CheckResult
	@NonNull
	@Override
	public final RequestBuilder K(@Nullable @DrawableRes @RawRes Integer num) {
		return (AppRequestBuilder<TranscodeType>) super.K(num);
	}

	@CheckResult
	@NonNull
	@Override
	public final RequestBuilder J(@Nullable c.a_2 obj) {
		// J and L both hand their argument to the inherited M instead of to super.J or super.L, so
		// an object and a string go through the same method.
		return (AppRequestBuilder<TranscodeType>) M(obj);
	}

	@CheckResult
	@NonNull
	@Override
	public final RequestBuilder L(@Nullable String str) {
		return (AppRequestBuilder<TranscodeType>) M(str);
	}

	@NonNull
	@CheckResult
	@Override
	public final AppRequestBuilder O(@NonNull o.d_2 arg) {
		return (AppRequestBuilder<TranscodeType>) super.O(arg);
	}

	@CheckResult
	@Override
	public final RequestBuilder F_2() {
		return (AppRequestBuilder<TranscodeType>) super.F_2();
	}

	@NonNull
	@CheckResult
	@Override
	public final RequestBuilder D_2(@NonNull u.a_2 arg) {
		return (AppRequestBuilder<TranscodeType>) super.D_2(arg);
	}

	@CheckResult
	@NonNull
	@Override
	public final u.a_2 a(@NonNull u.a_2 arg) {
		// Returns super.D_2(arg), not super.a, so a and D_2 give the same result for the same
		// argument.
		return (AppRequestBuilder<TranscodeType>) super.D_2(arg);
	}

	@CheckResult
	@Override
	public final Object clone() {
		// clone, d_5 and F_2 all return super.F_2, so a change to F_2's behaviour reaches all
		// three.
		return (AppRequestBuilder<TranscodeType>) super.F_2();
	}

	@CheckResult
	@NonNull
	@Override
	public final u.a_2 g(@NonNull m.l_2 arg) {
		return (AppRequestBuilder<TranscodeType>) super.g(arg);
	}

	@CheckResult
	@Override
	public final u.a_2 d_5() {
		return (AppRequestBuilder<TranscodeType>) super.F_2();
	}

	@CheckResult
	@NonNull
	@Override
	public final u.a_2 B() {
		return (AppRequestBuilder<TranscodeType>) super.B();
	}

	@NonNull
	@Override
	public final u.a_2 j() {
		// Sets the inherited flag t and returns this same instance. It calls no superclass method,
		// unlike the other overrides, which all delegate.
		t = true;
		return this;
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 l() {
		return (AppRequestBuilder<TranscodeType>) super.l();
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 m() {
		return (AppRequestBuilder<TranscodeType>) super.m();
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 k() {
		return (AppRequestBuilder<TranscodeType>) super.k();
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 v() {
		return (AppRequestBuilder<TranscodeType>) super.v();
	}

	@NonNull
	@CheckResult
	@Override
	public final AppRequestBuilder<TranscodeType> o(int i, int i2) {
		return (AppRequestBuilder<TranscodeType>) super.o(i, i2);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 p() {
		return (AppRequestBuilder<TranscodeType>) super.p();
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 q(@NonNull Priority arg) {
		return (AppRequestBuilder<TranscodeType>) super.q(arg);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 e(@NonNull Class cls) {
		return (AppRequestBuilder<TranscodeType>) super.e(cls);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 f(@NonNull f.l_2 arg) {
		return (AppRequestBuilder<TranscodeType>) super.f(arg);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 w(@Nullable Resources.Theme theme) {
		return (AppRequestBuilder<TranscodeType>) super.w(theme);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 z(@NonNull m.i_2 arg) {
		// Calls the inherited x with true as the second argument, not super.z.
		return (AppRequestBuilder<TranscodeType>) x(arg, true);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 t(@NonNull d.g_2 option, @NonNull Object obj) {
		return (AppRequestBuilder<TranscodeType>) super.t(option, obj);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 u(@NonNull d.f_2 key) {
		return (AppRequestBuilder<TranscodeType>) super.u(key);
	}
}
