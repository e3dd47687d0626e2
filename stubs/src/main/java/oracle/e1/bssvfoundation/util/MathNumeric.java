/* Stand-in for the business-services foundation class of this name (the JD Edwards client libraries are not available here). */
package oracle.e1.bssvfoundation.util;

import java.math.BigDecimal;

public class MathNumeric {

	private final BigDecimal value;

	public MathNumeric(double value) {
		this.value = BigDecimal.valueOf(value);
	}

	public MathNumeric(BigDecimal value) {
		this.value = value;
	}

	/** The plain number without trailing zeros: 1 gives "1", 2.5 gives "2.5". */
	@Override
	public String toString() {
		return value.stripTrailingZeros().toPlainString();
	}
}
