package com.zalsabex.tourguider.http.response;

import java.util.List;

/**
 * One page of a list answer.
 */
public class PaginationResponse<T> {
    private List<T> result;

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }
}
