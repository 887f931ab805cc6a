/* Stand-in for the PLM server's API (see README): runs a program (JPO) by name, as the server does. */
package matrix.db;

import java.lang.reflect.InvocationTargetException;

import matrix.util.MatrixException;

public class JPO {
	/**
	 * Makes one object of class program + "_mxJPO" and calls its method(Context, String[]).
	 * 
	 * @param initArgs not used
	 * @return the method's int, 0 for a void method
	 * @throws MatrixException the program's failure, or that it cannot be called
	 */
	public static int invoke(Context context, String program, String[] initArgs, String method, String[] args) throws MatrixException {
		try {
			Class<?> jpo = Class.forName(program + "_mxJPO");
			Object result = jpo.getMethod(method, Context.class, String[].class).invoke(jpo.getDeclaredConstructor().newInstance(), context, args);
			return result instanceof Integer ? (Integer) result : 0;
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof MatrixException)
				throw (MatrixException) e.getCause();
			throw (MatrixException) new MatrixException(e.getCause().toString()).initCause(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw (MatrixException) new MatrixException(e.toString()).initCause(e);
		}
	}
}
