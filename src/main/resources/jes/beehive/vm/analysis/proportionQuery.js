#set($queryUrl = 'proportionQuery.ajax')
#parse('jes/beehive/vm/analysis/advancedQuery.js')
