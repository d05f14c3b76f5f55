package org.zendarex.angelus.product;

/** Texts of the licence checks in ProductLicense, looked up by name in NLS.xlsx when the class is loaded. */
public class ProductMessages
{
public static String customerNameLabel = NlsMessages.getMessage( "ProductMessages.customerNameLabel" );
public static String daysLeftMessage = NlsMessages.getMessage( "ProductMessages.daysLeftMessage" );
public static String daysLeftTitle = NlsMessages.getMessage( "ProductMessages.daysLeftTitle" );
public static String daysSuffix = NlsMessages.getMessage( "ProductMessages.daysSuffix" );
public static String expireDateLabel = NlsMessages.getMessage( "ProductMessages.expireDateLabel" );
public static String expiredMessage = NlsMessages.getMessage( "ProductMessages.expiredMessage" );
public static String expiredTitle = NlsMessages.getMessage( "ProductMessages.expiredTitle" );
public static String licenseCheckError = NlsMessages.getMessage( "ProductMessages.licenseCheckError" );
public static String licenseLoadError = NlsMessages.getMessage( "ProductMessages.licenseLoadError" );
public static String licenseMissing = NlsMessages.getMessage( "ProductMessages.licenseMissing" );
public static String notAvailableMessage = NlsMessages.getMessage( "ProductMessages.notAvailableMessage" );
public static String productNameLabel = NlsMessages.getMessage( "ProductMessages.productNameLabel" );
public static String temporaryNotice = NlsMessages.getMessage( "ProductMessages.temporaryNotice" );
public static String trialNotice = NlsMessages.getMessage( "ProductMessages.trialNotice" );
public static String warningTitle = NlsMessages.getMessage( "ProductMessages.warningTitle" );
}
