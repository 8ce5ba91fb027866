package com.prilevel.activity;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * Robolectric as the host: System.exit called from GameActivity (instrumented through
 * robolectric.properties) only records its status in the "host.exit" property, so the launch goes
 * on from behind the signing check.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		List<Interceptor> all = new ArrayList<>(super.findInterceptors());
		all.add(new ExitInterceptor());
		return all;
	}

	public static class ExitInterceptor extends Interceptor {
		public ExitInterceptor() {
			super(new MethodRef(System.class.getName(), "exit"));
		}

		public static void exit(int status) {
			System.setProperty("host.exit", String.valueOf(status));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			return (theClass, value, params) -> {
				exit((Integer) params[0]);
				return null;
			};
		}

		@Override
		public MethodHandle getMethodHandle(String methodName, MethodType type)
				throws NoSuchMethodException, IllegalAccessException {
			return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", type);
		}
	}
}
