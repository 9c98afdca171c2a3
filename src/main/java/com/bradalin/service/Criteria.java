package com.bradalin.service;

import java.util.Arrays;
import java.util.List;

/**
 * Filter conditions of a data query, each an {@link Expression}.
 */
public class Criteria {
    private final List<Expression> expressions;

    public Criteria(Expression... expressions) {
        this.expressions = Arrays.asList(expressions);
    }

    public Iterable<Expression> getExpressions() {
        return expressions;
    }
}
