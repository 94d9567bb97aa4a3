/*
 * Turns a flat map of string request values into a Transaction for the payment API.
 * buildTransaction reads every known key through the inherited getters and then branches on the
 * transaction type. The two authorization types get a full order, a buyer, a payer, device data
 * and an optional card. Void, refund and capture get a parent transaction id and a short order.
 * The installation id and payer token extra parameters are then added for every type, and the
 * private helpers build the card, order and person pieces.
 */
package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.PayULogger;
import com.evlanix.mobile.android.sdk.exceptions.InvalidParametersException;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

final class TransactionBuilder extends BaseTransactionBuilder {

	/**
	 * Copies the arguments onto a new CreditCard; the token and the raw number may both be set,
	 * and the holder name is the payer name passed in by buildTransaction.
	 */
	private static CreditCard createCreditCard(String tokenId, String creditCardHolderName,
			String creditCardNumber, String expirationDate, Boolean processWithoutCvv2, String securityCode) {
		CreditCard creditCard = new CreditCard();
		creditCard.setName(creditCardHolderName);
		creditCard.setNumber(creditCardNumber);
		creditCard.setExpirationDate(expirationDate);
		creditCard.setProcessWithoutCvv2(processWithoutCvv2);
		creditCard.setSecurityCode(securityCode);
		creditCard.setToken(tokenId);
		return creditCard;
	}
	
	/**
	 * Installments travel as the extra parameter INSTALLMENTS_NUMBER in text form, so 3 becomes
	 * "3". A null installments count or createToken flag leaves that part of the transaction
	 * unset.
	 */
	private static void addCreditCardToTransaction(Transaction transaction, String tokenId, String creditCardHolderName,
			String creditCardNumber, String expirationDate, Boolean processWithoutCvv2, String securityCode,
			Integer installmentsNumber, Boolean createToken) throws InvalidParametersException {
		transaction.setCreditCard(createCreditCard(tokenId, creditCardHolderName, creditCardNumber, expirationDate,
				processWithoutCvv2,	securityCode));
		if (installmentsNumber != null) {
			transaction.addExtraParameter("INSTALLMENTS_NUMBER", installmentsNumber.toString());
		}
		if (createToken != null) {
			transaction.setCreateCreditCardToken(createToken);
		}
	}
	
	/**
	 * Amounts are grouped through the inherited createAdditionalValues, so value, tax and tax
	 * return base are stored on the order, not on the transaction.
	 */
	private static Order createOrder(Integer accountId, Currency currency, BigDecimal value, BigDecimal taxValue, BigDecimal taxReturnBase,
			String description, String referenceCode, Language language) {
		Order order = new Order();
		order.setAccountId(accountId);
		order.setDescription(description);
		order.setLanguage(language);
		order.setReferenceCode(referenceCode);
		order.setAdditionalValues(createAdditionalValues(currency, value, taxValue, taxReturnBase));
		return order;
	}
	
	/**
	 * Builds a single address from the payer fields. Only a Buyer keeps it, as its shipping
	 * address; a Payer receives just the email, name, CNPJ, contact phone and DNI.
	 */
	private static void fillPersonData(Person person, String payerEmail, String payerName,
			String payerCNPJ, String payerContactPhone, String payerDNI,
			String payerCity, String payerCountry, String payerPhone, String payerPostalCode, String payerState,
    		String payerStreet, String payerStreet2) {
		person.setEmailAddress(payerEmail);
		person.setFullName(payerName);
		person.setCNPJ(payerCNPJ);
		person.setContactPhone(payerContactPhone);
		person.setDniNumber(payerDNI);
		Address address = new Address();
		address.setCity(payerCity);
		address.setCountry(payerCountry);
		address.setPhone(payerPhone);
		address.setPostalCode(payerPostalCode);
		address.setState(payerState);
		address.setLine1(payerStreet);
		address.setLine2(payerStreet2);
		if (person instanceof Buyer) {
			((Buyer) person).setShippingAddress(address);
		}
	}
	
	/**
	 * All values are read before the type is checked. A type other than the five handled below
	 * gets only its type and the trailing extra parameters.
	 */
	static Transaction buildTransaction(Map<String, String> requestValues, TransactionType transactionType, SdkConfigValues configValues) throws InvalidParametersException {
		
		// Extra parameters
		
		String installationId = getString(requestValues, "installationId");
		
		// Buyer attributes
		String payerName = getString(requestValues, "payerName");
		String payerEmail = getString(requestValues, "payerEmail");
		String payerCNPJ = getString(requestValues, "payerCNPJ");
		String payerContactPhone = getString(requestValues, "payerContactPhone");
		String payerDNI = getString(requestValues, "payerDNI");
		String payerCity = getString(requestValues, "payerCity");
		String payerCountry = getString(requestValues, "payerCountry");
		String payerPhone = getString(requestValues, "payerPhone");
		String payerPostalCode = getString(requestValues, "payerPostalCode");
		String payerState = getString(requestValues, "payerState");
		String payerStreet = getString(requestValues, "payerStreet");
		String payerStreet2 = getString(requestValues, "payerStreet2");
		
		// Order attributes
		
		Integer orderId = getInteger(requestValues, "orderId");
		Integer accountId = getInteger(requestValues, "accountId");
		String referenceCode = getString(requestValues, "referenceCode");
		String description = getString(requestValues, "description");
		
		// Credit Card attributes
		
		String creditCardNumber = getString(requestValues, "creditCardNumber");
		String creditCardExpirationDate = getString(requestValues, "creditCardExpirationDate");
		Boolean processWithoutCvv2 = getBoolean(requestValues, "processWithoutCvv2");
		String creditCardSecurityCode = getString(requestValues, "creditCardSecurityCode");
		
		// Credit Card Token attributes
		Boolean createToken = getBoolean(requestValues, "createToken");
		
		// Parent Transaction attributes
		
		String parentTransactionId = getString(requestValues, "transactionId");
		
		// Payment attributes
		
		String expirationDate = getString(requestValues, "expirationDate");
		String cookie = getString(requestValues, "cookie");
		PaymentCountry paymentCountry = getEnum(PaymentCountry.class, requestValues, "country");
		PaymentMethod paymentMethod = getEnum(PaymentMethod.class, requestValues, "paymentMethod");
		Currency currency = getEnum(Currency.class, requestValues, "currency");
		BigDecimal value = getBigDecimal(requestValues, "value");
		Integer installmentsNumber = getInteger(requestValues, "installmentsNumber");
		BigDecimal taxValue = getBigDecimal(requestValues, "taxValue");
		BigDecimal taxReturnBase = getBigDecimal(requestValues, "taxDevolutionBase");
		
		// Credit Card Token attributes
		
		String creditCardTokenId = getString(requestValues, "tokenId");
		Boolean isPayerToken = getBoolean(requestValues, "isPayerToken");
		
		Transaction transaction = new Transaction();
		transaction.setType(transactionType);
		
		// Authorization path: the payment country, order, buyer, device data, card, expiry,
		// payment method and payer are all set here.
		if (TransactionType.AUTHORIZATION_AND_CAPTURE.equals(transactionType) ||
				TransactionType.AUTHORIZATION.equals(transactionType)) {
			
			transaction.setPaymentCountry(paymentCountry);
			
			// Without an orderId a new order is built with amounts and a signature; with one, the
			// order carries only that id and refers to an existing order.
			if (orderId == null) {
				String signature = getString(requestValues, "signature");
				String merchantId = configValues.getMerchantId();
				Order order = createOrder(accountId, currency, value, taxValue, taxReturnBase,
						description, referenceCode, Language.fromString(configValues.getLanguage()));
				// A signature is computed only when the caller sent none and a merchant id is
				// configured. Integer.parseInt throws NumberFormatException if that id is not
				// numeric. In every other case the given signature, possibly null, is used as is.
				if (signature == null && merchantId != null) {
					order.setSignature(SignatureGenerator.buildSignature(order, Integer.parseInt(merchantId),
							configValues.getPublicKey(), "###.00"));
				} else {
					order.setSignature(signature);
				}
				transaction.setOrder(order);
			} else {
				Order order = new Order();
				order.setId(orderId);
				transaction.setOrder(order);
			}
			
			Buyer buyer = new Buyer();
			fillPersonData(buyer, payerEmail, payerName, payerCNPJ, payerContactPhone,
					payerDNI, payerCity, payerCountry, payerPhone, payerPostalCode, payerState,
					payerStreet, payerStreet2);
			
			// The buyer is attached to whichever order was set above, including the id-only order.
			transaction.getOrder().setBuyer(buyer);
			
			try {
				// The address sent is the device's own local host address. If lookup fails it is
				// only logged, and the transaction goes out without an IP address.
				transaction.setIpAddress(InetAddress.getLocalHost().getHostAddress());
			} catch (UnknownHostException e) {
				PayULogger.debug("Error: " + e.getMessage());
			}
			transaction.setCookie(cookie);
			transaction.setUserAgent(String.format("%s %s", "Acme Android SDK", "v4.3"));
			transaction.setSource(TransactionSource.MOBILE);
			
			// A card is added when either a card number or a token id is present, and the holder
			// name used is payerName.
			if (creditCardNumber != null || creditCardTokenId != null) {
				addCreditCardToTransaction(transaction, creditCardTokenId, payerName, creditCardNumber,
						creditCardExpirationDate, processWithoutCvv2, creditCardSecurityCode, installmentsNumber,
						createToken);
			}
			
			if (expirationDate != null) {
				// The text must match the pattern yyyy-MM-dd'T'HH:mm:ss, for example
				// "2030-01-31T23:59:00".
				transaction.setExpirationDate(parseDate(expirationDate, "expirationDate", "yyyy-MM-dd'T'HH:mm:ss"));
			}
			
			transaction.setPaymentMethod(paymentMethod);
			
			// The payer gets the same contact data as the buyer, taken from the same request keys.
			Payer payer = new Payer();
			fillPersonData(payer, payerEmail, payerName, payerCNPJ, payerContactPhone,
					payerDNI, payerCity, payerCountry, payerPhone, payerPostalCode, payerState,
					payerStreet, payerStreet2);

			transaction.setPayer(payer);
			
		} else if (TransactionType.VOID.equals(transactionType) ||
					TransactionType.REFUND.equals(transactionType) ||
					TransactionType.CAPTURE.equals(transactionType) ) {
			
			// The parent id comes from the "transactionId" request key.
			transaction.setParentTransactionId(parentTransactionId);
			
			Order order = new Order();
			order.setId(orderId);
			order.setReferenceCode(referenceCode);
			order.setDescription(description);
			order.setLanguage(Language.fromString(configValues.getLanguage()));
			// On this path the amounts go on the transaction itself, while the order carries only
			// its id, reference, description and language.
			transaction.setAdditionalValues(createAdditionalValues(currency, value, taxValue, taxReturnBase));
			
			transaction.setOrder(order);
		}
		
		if (installationId != null) {
			transaction.addExtraParameter("APPLICATION_ID", installationId);
		}
		
		// IS_PAYER_TOKEN is added only when the flag is true, so its text is always "true"; a
		// false or missing flag adds nothing.
		if (Boolean.TRUE.equals(isPayerToken)) {
			transaction.addExtraParameter("IS_PAYER_TOKEN", isPayerToken.toString());
		}
		
		return transaction;
	}

}
