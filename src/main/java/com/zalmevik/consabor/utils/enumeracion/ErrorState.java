/*
 * Maps numeric error codes to constants that each carry a fixed message text. fromInt turns a
 * received code back into a constant and falls back to UNKNOWN, so callers always get a non-null
 * value and can read getCode and getMessage without null checks.
 */
package com.zalmevik.consabor.utils.enumeracion;

import android.support.annotation.NonNull;

public enum ErrorState {
    /**
     * Code 0 resolves to this constant through fromInt, and so does any code that has no constant
     * of its own.
     */
    UNKNOWN(0, "Error Desconocido"),
    /**
     * Codes 301, 404, 500 and 503 follow HTTP status numbers. The negative codes -1 to -6 and the
     * positive codes 1 to 35 form separate ranges, and no two constants in the list share a code.
     */
    INTERNAL_SERVER_ERROR(500,"Internal server error"),
    SERVICE_UNAVAILABLE(503, "Service unavailable"),
    NOT_FOUND(404,"Not found"),
    MOVED_PERMANENTLY(301,"Moved permanently"),
    SYSTEM_ERROR(-1,"System error"),
    TIME_OUT_ERROR(-2,"Time out"),
    PARSE_ERROR(-3,"Parse error"),
    NETWORK_ERROR(-4,"Network error"),
    SERVER_ERROR(-5,"Server error"),
    NO_INTERNET(-6,"Sin conexi\u00f3n a Internet!"),
    PARAMETROS_MALFORMADOS(1,"La codificacion de los parametros no es soportada por el servidor"),
    TIEMPO_RESERVA_SOBREPASADO(2,"No se puede cancelar la reserva porque esta ya caduco"),
    RESERVA_NO_PERTENECE_A_USUARIO(3,"La reserva no pertenece al usuario actual"),
    RESERVA_YA_CANCELADA(4,"La reserva fue cancelada anteriormente"),
    RESERVA_NO_ENCONTRADA(5,"Reserva no encontrada en el sistema"),
    RESTURANTE_NO_ACEPTA_RESERVA(6,"No se aceptan reservas en la hora especficada"),
    YA_RESERVO_HACE_POCO(7,"No se permiten reservas mas de una reserva en menos de un minuto"),
    FECHA_RESERVA_NO_DEBE_SOBREPASAR_DOS_MESES(8,"La fecha de reserva sobrepasa los dos meses"),
    FECHA_RESERVA_DEBE_SER_MINIMO_UNA_HORA_ANTES(9,"La reserva debe ser con una hora de anticipacion"),
    FECHA_RESERVA_YA_ACONTECIDA(10,"La fecha de reserva es una fecha pasada"),
    PEDIDO_NO_ENCONTRADO(11,"Pedido no encontrado en el sistema"),
    PRODUCTO_NO_ENCONTRADO(12,"Producto no encontrado en el sistema"),
    CUPON_NO_ENCONTRADO(13,"Cupon no encontrado enel sistema"),
    CENTRO_COMERCIAL_NO_ENCONTRADO(14,"Centro comercial no encontrado en el sistema"),
    CATEGORIA_NO_ENCONTRADA(15,"Categoria no encontrada en el sistema"),
    MOMENTO_NO_ENCONTRADO(16,"Momento no encontrado en el sistema"),
    RESTAURANTE_NO_ENCONTRADO(17,"Restaurante no encontrado en el sistema"),
    BEACON_NO_ENCONTRADO(18,"Beacon no asignado en el sistema"),
    CREDENCIALES_INVALIDAS(19,"Correo y/o contraseña no son valido"),
    TOKEN_EXPIRADO(20,"El token de autenticacion a expiarado"),
    TOKEN_YA_REFRESCADO_ANTERIORMENTE(21,"No se puede refrescar un token ya refescado"),
    TOKEN_NO_ENCONTRADO(22,"Token de autenticacion no encontrado"),
    EMAIL_NO_ENCONTRADO(23,"Correo no encontrado"),
    MESA_NO_EXISTE(24,"No existe esta mesa para este RESTAURANTE"),
    PRODUCTO_NO_AUTORIZADO(25,"Producto no autorizado"),
    PEDIDO_YA_CANCELADO(26,"El pedido fue cancelado anteriormente"),
    PEDIDO_NO_PERTENECE_A_USUARIO(27,"El pedido no pertenece al usuario actual"),
    YA_EXISTE_CUENTA_CON_ESTE_CORREO(28,"Ya existe una cuenta con este correo"),
    YA_EXISTE_CUENTA_VINCULADA_A_FACEBOOK(29,"Ya existe una cuenta vinculada a FACEBOOK"),
    EMAIL_ASOCIADO_A_FACEBOOK(30,"Correo vinculado a FACEBOOK"),
	LLAMADO_NO_ENCONTRADO(31, "Llamado no encontrado"),
    LLAMADO_YA_ATENDIDO(32, "Llamado ya atendido"),
	CODIGO_NO_ENCONTRADO(33, "No se encontro dicho codigo en el sistema"),
    CODIGO_YA_FUE_ASIGNADO(34, "Este codigo ya fue asignado a otro usuario"),
	CODIGO_EXPIRADO(35, "Ya paso la fecha limite de este codigo");
	
	/**
	 * This is the value fromInt compares against. Because it is unique across constants, the
	 * lookup result does not depend on declaration order.
	 */
	int mCode;
	String mMessage;
	
	/**
	 * Constants are built only through this constructor, so each one carries both a code and a
	 * message.
	 */
	private ErrorState(int code, String msg){
		this.mCode = code;
		this.mMessage = msg;
	}

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument. For example, fromInt(404) gives NOT_FOUND, fromInt(-6) gives NO_INTERNET, and
     * fromInt(999) matches nothing and gives UNKNOWN. It never returns null.
     */
    public static @NonNull ErrorState fromInt(int code){
        for (ErrorState type: ErrorState.values()) {
            if(code == type.getCode()){
                return type;
            }
        }
        return UNKNOWN;
    }
	
	public int getCode() {
		return this.mCode;
	}

	public String getMessage() {
		return this.mMessage;
	}

}
