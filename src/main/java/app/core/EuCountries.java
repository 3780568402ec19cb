/*
 * An immutable Set.of, so lookups need exactly these upper-case two-letter codes, and any attempt
 * to add or remove throws UnsupportedOperationException.
 */
package app.core;

import java.util.Set;

/**
 * ISO 3166 codes of the member states of the European Union, upper case.
 */
public final class EuCountries {
    public static final Set<String> countryCodes = Set.of("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    private EuCountries() {
    }
}
