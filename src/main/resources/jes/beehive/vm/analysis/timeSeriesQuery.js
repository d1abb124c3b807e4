#set($queryUrl = 'timeSeriesQuery.ajax')
#parse('jes/beehive/vm/analysis/advancedQuery.js')
