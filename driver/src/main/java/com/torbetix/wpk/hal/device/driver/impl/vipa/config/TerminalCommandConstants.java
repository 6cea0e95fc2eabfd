/*
 * Holds string constants for the VIPA configuration code. These are EMV tag identifiers written as
 * uppercase hex strings, names of DOL configuration files, registered application provider IDs
 * each paired with a short dot suffix, card status values and a few separators. Every member is a
 * public static final String, so the values are compile-time constants that can serve as switch
 * case labels, as TerminalConfigurationDataLoader does with the file names. Several names share
 * one value, so two such names cannot both be case labels in the same switch.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

public class TerminalCommandConstants {

    /**
     * The private constructor keeps the class from being instantiated, so only the static fields
     * are used.
     */
    private TerminalCommandConstants() {

    }

    /**
     * Tag values are hex strings without length or value bytes. One-byte tags such as 8A are two
     * characters, two-byte tags such as 9F0D are four, and three-byte tags such as DFDF28 are six.
     */
    public static final String AUTHORISATION_RESPONSE_CODE = "8A";

    /**
     * Used to send information about the results of Terminal actions
     */
    public static final String TREMINAL_VERIFICATION_RESULTS = "95";

    /**
     * Used to send information about the processing state of the IC and the
     * application
     */
    public static final String TRANSACTION_STATUS_INFORMATION = "9B";

    public static final String TRANSACTION_TYPE = "9C";

    public static final String ISSUER_ACTION_CODE_DEFAULT = "9F0D";

    public static final String ISSUER_ACTION_CODE_DENIAL = "9F0E";

    public static final String ISSUER_ACTION_CODE_ONLINE = "9F0F";

    public static final String ISSUER_APPLICATION_DATA = "9F10";

    public static final String APPLICATION_CRYPTOGRAM = "9F26";

    public static final String CRYPTOGRAM_INFORMATION_DATA = "9F27";

    public static final String TERMINAL_CAPABILITIES = "9F33";

    /*
     * Used to capture the results of the CV process
     */
    public static final String CARDHOLDER_VERIFICATION_METHOD_RESULTS = "9F34";

    /*
     * Indicates the Type of protocol supported by the Terminal and the processing
     * environment
     */
    public static final String TERMINAL_TYPE = "9F35";

    /*
     * Holds the number of successful transaction performed with the Card
     */
    public static final String APPLICATION_TRANSACTION_COUNTER = "9F36";

    /*
     * Value to provide variability and uniqueness to the generation of a
     * cryptogram.
     */
    public static final String UNPREDICTABLE_NUMBER = "9F37";

    /*
     * Indicates the floor limit in the Terminal for the Application Primary
     * Account Number
     */
    public static final String TERMINAL_FLOOR_LIMIT = "9F1B";

    public static final String DFDF28 = "DFDF28";
    public static final String DFDF29 = "DFDF29";
    public static final String DFDF2A = "DFDF2A";
    public static final String PIN_RESULT_DFA20A = "DFA20A";
    public static final String POS_ENTRY_MODE = "9F39";

    public static final String P2P_TEMPLATE_TAGS = "FF7F";

    public static final String PAN_TEMPLATE_TAGS = "FF7E";

    /**
     * The five .CFG names are both the entries of the file list in TerminalConfigurationDataLoader
     * and the case labels that choose each file's data builder, so changing one here changes the
     * PED file name and the match together.
     */
    public static final String CFG_ARQCDOL = "ARQCDOL.CFG";

    public static final String CFG_TCDOL = "TCDOL.CFG";

    public static final String CFG_AACDOL = "AACDOL.CFG";

    public static final String CFG_TRMDOL = "TRMDOL.CFG";

    public static final String CFG_CTDOL = "CTDOL.CFG";

    public static final String TDOL = "97";

    public static final String DDOL = "9F49";

    public static final String TERMINAL_COUNTRY_CODE = "9F1A";

    public static final String TERMINAL_CATEGORY_CODE = "9F53";

    public static final String DF0D = "DF0D";

    public static final String DF0E = "DF0E";

    public static final String DF0F = "DF0F";

    public static final String TERMINAL_ACTION_CODES = "9FTAC";

    public static final String APPLICATION_VERSION_NUMBER = "9F09";

    public static final String TERMINAL_RISK_MANAGEMENT = "9F1D";

    public static final String ADDITIONAL_TERMINAL_CAPABILITIES = "9F40";

    public static final String TRANSACTION_CURRENCY_CODE = "5F2A";
    public static final String TRANSACTION_CURRENCY_EXPONENT = "5F36";

    /**
     * DF03 is also the value of TRANSACTION_REFERENCE_CURRENCY_CONVERSION below, so code that
     * tests for one of these names also matches the other.
     */
    public static final String MAXIMUM_TARGET_BAISED_RANDOM_SELECTION = "DF03";
    public static final String TARGET_FOR_RANDOM_SELECTION = "DF01";

    public static final String THRESHOLD_VALUE_FOR_BIASED_RANDOM_SELECTION = "DF02";

    public static final String TRANSACTION_REFERENCE_CURRENCY_CONVERSION = "DF03";

    /**
     * Each RID is ten hex characters, the five-byte registered provider prefix of an EMV
     * application identifier; each TAG_EXT value already begins with a dot.
     */
    public static final String RID_AMEX = "A000000025";
    public static final String TAG_EXT_AMEX = ".A";
    public static final String RID_JCB = "A000000065";
    public static final String TAG_EXT_JCB = ".J";
    public static final String RID_UK_MAESTRO = "A000000005";
    public static final String RID_LASER = "A000000225";
    public static final String TAG_EXT_LASER = ".L";
    public static final String RID_DINNERS = "A000000152";
    public static final String TAG_EXT_DINNERS = ".D";
    public static final String RID_VISA = "A000000003";
    public static final String RID_MASTERCARD = "A000000004";
    public static final String RID_INTERAC = "A000000277";
    public static final String TAG_EXT_VISA = ".V";
    public static final String TAG_EXT_MASTERCARD = ".M";
    public static final String TAG_EXT_INTERAC = ".I";
    public static final String TAG_EXT_MAESTRO = ".MA";

    public static final String CARD_STATUS_INFORMATION = "48";
    public static final String CARD_IN = "0000";

    public static final String CARD_WHITELISTED = "02";

    public static final String ISSUER_AMEX = "Amex";

    public static final String ISSUER_AMEX_UPPERCASE = "AMEX";

    /*******************************************
     * Card data tags to send online authorization
     *******************************************/
    public static final String APPLICATION_LABEL = "50";
    public static final String TRACK2_EQUIVALENT_DATA = "57";
    public static final String APPLICATION_PRIMARY_ACCOUNT_NUMBER = "5A";
    public static final String APPLICATION_EXPIRATION_DATE = "5F24";
    public static final String APPLICATION_CVV = "DFDB02";
    public static final String APPLICATION_ADDRESS_ZIP = "DF8301";
    public static final String CNP_APPLICATION_PRIMARY_ACCOUNT_NUMBER = "DFDB01";
    public static final String CNP_APPLICATION_EXPIRATION_DATE = "DFDB03";
    public static final String APPLICATION_EFFECTEIVE_DATA = "5F25";
    public static final String ISSUER_COUNTRY_CODE = "5F28";
    public static final String SERVICE_CODE = "5F30";
    public static final String PAN_SEQUENCE_NUMBER = "5F34";

    public static final String APPLICATION_IDENTIFIER = "9F06";

    public static final String APPLICATION_USEGE_CONTROL = "9F07";
    /**
     * 9F08 holds the card's application version number and 9F09 the terminal's; 9F09 is also the
     * value of APPLICATION_VERSION_NUMBER above.
     */
    public static final String APPLICATION_VERSION_NUMBER_ICC = "9F08";
    public static final String APPLICATION_VERSION_NUMBER_TERMINAL = "9F09";
    public static final String ISSUER_CODE_TABLE_INDEX = "9F11";

    public static final String APPLICATION_PREFFERED_NAME = "9F12";

    public static final String CASH_BACK_INDICATOR = "C1";

    public static final String APPLICATION_INTERCHANGE_PROFILE = "82";

    /**
     * 9F53 is the same value as TERMINAL_CATEGORY_CODE, so the two names are interchangeable
     * wherever tags are compared by value.
     */
    public static final String TRANSACTION_CATEGORY_CODE = "9F53";

    /**
     * 4F is the card-side application identifier tag, distinct from 9F06, the terminal-side one
     * above.
     */
    public static final String APPLICATION_IDENTIFIER_E6 = "4F";

    public static final String DEDICATED_FILE_NAME = "84";

    public static final String AMEX_CARD_INTERFACE_CAPABILITIES = "9F70";

    public static final String DOT_SEPARATOR = ".";
    public static final String SPACE_SEPARATOR = " ";
    /**
     * EQUAL_SEPARATOR carries a space on each side, unlike the plain key=value lines that
     * UpdateConfiguration writes into PED files.
     */
    public static final String EQUAL_SEPARATOR = " = ";

}
