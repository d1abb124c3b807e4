#set($url = 'getDataHistorys.ajax?f=*.R0109')
#parse('jes/beehive/vm/dataHistory.js')
