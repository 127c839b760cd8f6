/*
 * Times each OkHttp call with two Firebase Performance instruments: an HttpMetric for the URL and
 * method, and a Trace named by a tag. Both are tagged with host, method, tag and response code.
 * Both start before chain.proceed and stop after the code is recorded. A summary line then goes to
 * ExceptionReporter, and the response is returned unchanged.
 */
package se.elvivel.android.communication;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import se.elvivel.android.report.ExceptionReporter;

public class RequestTimeInterceptor implements Interceptor {

	@Override
	public final Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		String tag = "invalid";
		// Example: GET /users/42/posts gives the tag GET/users/ID/posts, since the method is
		// joined to the path with no separator.
		if (request != null && request.url() != null) {
			// Numeric path segments are replaced so that requests group under one name
			tag = request.method() + request.url().uri().getPath()
					.replaceAll("(/)([0-9]+)", "/ID");
		}

		HttpMetric metric =
			FirebasePerformance.getInstance().newHttpMetric(
				request.url().url(),
				request.method()
			);
		metric.putAttribute("host", request.url().url().getHost());
		metric.putAttribute("method", request.method());
		metric.putAttribute("tag", tag);

		Trace trace = FirebasePerformance.getInstance().newTrace(tag);
		trace.putAttribute("host", request.url().url().getHost());
		trace.putAttribute("method", request.method());
		trace.putAttribute("tag", tag);
		trace.start();

		metric.start();

		Response response = chain.proceed(request);
		// A length of -1 (unknown) or 0 leaves the payload size unset.
		if (response.body() != null
				&& response.body().contentLength() > 0) {
			metric.setResponsePayloadSize(response.body().contentLength());
		}
		metric.setHttpResponseCode(response.code());
		metric.putAttribute("response", "code-" + response.code());
		trace.putAttribute("response", "code-" + response.code());

		metric.stop();
		trace.stop();


		// Logging errors are printed and dropped so the response is still returned.
		try {
			ExceptionReporter.Companion.recordMessage("[REQUEST] " + request.method() + " " + request.url() + " (" + response.code() + ", " + response.body().contentLength() + ") ");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return response;
	}

}
