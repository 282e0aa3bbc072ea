/*
 * Subclass of u.g_2 that overrides the inherited option methods so each result is cast to
 * AppRequestOptions. A cast throws ClassCastException if the superclass returns another type.
 * AppRequestManager.t builds one of these and passes foreign options through a.
 */
package app.image;

import android.content.res.Resources;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;

public final class AppRequestOptions extends u.g_2 {
	@NonNull
	@CheckResult
	@Override
	public final AppRequestOptions a(@NonNull u.a_2<?> arg) {
		// Called by AppRequestManager.t on a new instance; its result must be an AppRequestOptions
		// or the cast fails.
		return (AppRequestOptions) super.a(arg);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 g(@NonNull m.l_2 arg) {
		return (AppRequestOptions) super.g(arg);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 w(@Nullable Resources.Theme arg) {
		return (AppRequestOptions) super.w(arg);
	}

	@CheckResult
	@Override
	public final u.a_2 d_5() {
		return (AppRequestOptions) super.d_5();
	}

	@CheckResult
	@Override
	public final Object clone() {
		// clone and d_5 both return super.d_5, so cloning follows d_5's superclass behaviour.
		return (AppRequestOptions) super.d_5();
	}

	@CheckResult
	@NonNull
	@Override
	public final u.a_2 B() {
		return (AppRequestOptions) super.B();
	}

	@NonNull
	@Override
	public final u.a_2 b() {
		return (AppRequestOptions) super.b();
	}

	@CheckResult
	@NonNull
	@Override
	public final u.a_2 z(@NonNull m.i_2 arg) {
		// Calls the inherited x with true instead of super.z, matching AppRequestBuilder.z.
		return (AppRequestOptions) x(arg, true);
	}

	@CheckResult
	@NonNull
	@Override
	public final u.a_2 t(@NonNull d.g_2 arg, @NonNull Object obj) {
		return (AppRequestOptions) super.t(arg, obj);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 u(@NonNull d.f_2 arg) {
		return (AppRequestOptions) super.u(arg);
	}

	@NonNull
	@Override
	public final u.a_2 j() {
		// Sets the inherited t and returns this instance itself, calling no superclass method.
		t = true;
		return this;
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 l() {
		return (AppRequestOptions) super.l();
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 m() {
		return (AppRequestOptions) super.m();
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 k() {
		return (AppRequestOptions) super.k();
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 v() {
		return (AppRequestOptions) super.v();
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 o(int i, int i2) {
		return (AppRequestOptions) super.o(i, i2);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 p() {
		return (AppRequestOptions) super.p();
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 q(@NonNull Priority arg) {
		return (AppRequestOptions) super.q(arg);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 e(@NonNull Class cls) {
		return (AppRequestOptions) super.e(cls);
	}

	@NonNull
	@CheckResult
	@Override
	public final u.a_2 f(@NonNull f.l_2 arg) {
		return (AppRequestOptions) super.f(arg);
	}
}
