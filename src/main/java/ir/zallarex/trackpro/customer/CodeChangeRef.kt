package ir.zallarex.trackpro.customer
