import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

/**
 * What the trigger tests share: a session, and firing a trigger through JPO.invoke as the server does.
 */
public abstract class TriggerTestBase {
	protected final Context context = new Context("designer", "Designer");
	/** What the last trigger fired printed on standard output. */
	protected String printed;

	/**
	 * Fires a trigger method and keeps what it printed.
	 * 
	 * @return its return code
	 */
	protected int fire(String program, String method, String... args) throws MatrixException {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			return JPO.invoke(context, program, null, method, args);
		} finally {
			System.setOut(out);
			printed = buffer.toString();
		}
	}

	/**
	 * Sets a variable of the MQL environment, as the server does before it fires a trigger.
	 */
	protected void setEnv(String name, String value) throws MatrixException {
		MqlUtil.mqlCommand(context, "set env $1 $2", new String[] { name, value });
	}
}
