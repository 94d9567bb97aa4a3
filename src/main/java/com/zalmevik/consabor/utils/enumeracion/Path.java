/*
 * Maps URL paths to app sections. fromPath picks the first constant in declaration order whose
 * path matches and falls back to HOME, while getPath and toString give the raw path back.
 */
package com.zalmevik.consabor.utils.enumeracion;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum Path {
    HOME("/"),
    RESTAURANTES("/restaurantes"),
    RECOMENDACIONES("/recomendaciones"),
    EVENTOS("/eventos"),
    CUPONES("/cupones"),
    RECOMENDADOS("/restaurantes/recomendados"),
    RESTAURANTE("/restaurantes/:id");

    String path;
    Path(String path) {
        this.path = path;
    }
    /**
     * Returns true on an exact match. The pattern /restaurantes/:id also takes any other path
     * under /restaurantes/.
     */
    private boolean equals(@Nullable String path){
        return path != null && (this.path.equals(path) || (this.path.startsWith("/restaurantes/:") && path.startsWith("/restaurantes/")));
    }
    public static @NonNull Path fromPath(String path){
        for (Path type: Path.values()) {
            // The String argument selects the private equals(String) overload, not Object.equals.
            // RECOMENDADOS is declared before RESTAURANTE, so "/restaurantes/recomendados" matches
            // exactly while "/restaurantes/42" falls through to RESTAURANTE. Null ends at HOME.
            if(type.equals(path)){
                return type;
            }
        }
        return HOME;
    }
    public String getPath() {
        return this.path;
    }
    @Override
    public String toString() {
        return this.path;
    }
}
